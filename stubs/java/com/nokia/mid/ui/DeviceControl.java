// Stand-in for Nokia's vendor API (com.nokia.mid.ui.DeviceControl), used only to compile.
// It is not in the MIDlet jar, so MITT's probe in startApp finds no such class under the emulator.
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int num, int level) {
    }
}

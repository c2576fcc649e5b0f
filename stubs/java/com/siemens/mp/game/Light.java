// Stand-in for Siemens' vendor API (com.siemens.mp.game.Light), used only to compile.
// It is not in the MIDlet jar, so MITT's probe in startApp finds no such class under the emulator.
package com.siemens.mp.game;

public class Light {

    public static void setLightOn() {
    }

    public static void setLightOff() {
    }
}

// Stand-in for the Flutter engine's platform views part (the engine is not rebuilt here):
// i(flag) only keeps the flag it was last handed.
package io.flutter.plugin.platform;

public class s_2 {
    public Boolean flag;

    public void i(boolean flag) {
        this.flag = flag;
    }
}

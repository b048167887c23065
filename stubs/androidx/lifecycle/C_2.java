// Stand-in for the AndroidX process lifecycle owner (obfuscated internals that cannot be had from
// a registry): a = started activities, b = resumed activities, c = pause sent, d = stop sent,
// f = its registry.
package androidx.lifecycle;

public class C_2 {
    public int a;
    public int b;
    public boolean c;
    public boolean d;
    public final v_2 f = new v_2();
}

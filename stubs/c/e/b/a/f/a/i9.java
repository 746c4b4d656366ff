// Stand-in for the ads SDK (no ad server here): the adapter creator passed to the builder.
package c.e.b.a.f.a;

public class i9 {
}

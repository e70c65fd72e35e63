// Stand-in for an ad library that no registry serves: an ad request and its builder.
package b.h.b.b.a

class d_2 {
    class a {
        fun a() = d_2()
    }
}

package db;

/**
 * Three values about one pack. Each is readable under two names: a/first, b/second, c/third.
 */
public class PackState<A, B, C> {

    public final A a;
    public final B b;
    public final C c;

    public final A first;
    public final B second;
    public final C third;

    public PackState(A a, B b, C c) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.first = a;
        this.second = b;
        this.third = c;
    }
}

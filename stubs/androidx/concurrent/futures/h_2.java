// Stand-in for a shrunk future completer, which no registry here serves: the processors only take
// it.
package androidx.concurrent.futures;

public final class h_2 {}

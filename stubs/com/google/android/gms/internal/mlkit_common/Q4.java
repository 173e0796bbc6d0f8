// Stand-in for a shrunk library type, which no registry here serves: ResultHolder only names it.
package com.google.android.gms.internal.mlkit_common;

public final class Q4 {}

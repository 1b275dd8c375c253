// Stand-in for kotlin-stdlib's package-private facade part LazyKt__LazyKt, the base class of LazyKt.
package app.util;

public class LazyFunctions {
}

// Stand-in for the image loader's failure reason (obfuscated name); the app only tells it from
// null.
package com.e.a.b.a;

public final class a_2 {
}

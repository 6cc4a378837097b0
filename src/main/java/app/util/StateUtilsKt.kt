/*
 * Returns a() when it is an e, and otherwise falls back to e.i.
 */
package app.util

import Q3.o_2
import E3.e

inline val o_2.stateOrDefault:e
get() = (this.a() as? e) ?: e.i

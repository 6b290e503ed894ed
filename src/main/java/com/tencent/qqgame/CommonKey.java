/*
 * An empty interface: implementing it adds no constants or methods.
 */
package com.tencent.qqgame;

public interface CommonKey {
}

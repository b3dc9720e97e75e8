// Stand-in for Mintegral (not served by our registries): the ids an event belongs to.
package com.mbridge.msdk.out;

public class MBridgeIds {
}

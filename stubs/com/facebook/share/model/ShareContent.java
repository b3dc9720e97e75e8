// Stand-in for the Facebook share kit (not served by our registries at the version of
// facebook-core in use): what shared content has in common.
package com.facebook.share.model;

public abstract class ShareContent {
}

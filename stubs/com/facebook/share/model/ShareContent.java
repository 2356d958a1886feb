// Stand-in for the Facebook SDK's ShareContent: common base of the link and photo share contents.
package com.facebook.share.model;

public abstract class ShareContent {
}

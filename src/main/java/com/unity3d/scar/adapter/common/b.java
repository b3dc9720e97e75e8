/*
 * Builds error objects for ad load, show, query and signal failures. Each static factory passes a
 * c_2 code, a message and extra values to the m_2 constructor, and getDomain reports "GMA" for all
 * of them.
 */
package com.unity3d.scar.adapter.common;

public class b extends m_2 {

  /**
   * Builds an error with no message.
   */
  public b(c_2 errorCode, Object... extra) {
    super(errorCode, null, extra);
  }

  public b(c_2 errorCode, String str, Object... extra) {
    super(errorCode, str, extra);
  }

  /** No ad was found for the placement. */
  public static b f(String placementId, String metadata, String error) {
    return new b(c_2.NO_AD_ERROR, error, placementId, metadata, error);
  }

  /** Loading the ad failed internally. */
  public static b c(cc.c_2 ad, String error) {
    return new b(
        c_2.INTERNAL_LOAD_ERROR, error, ad.c(), ad.d(), error);
  }

  /** Showing the ad failed internally. */
  public static b d(cc.c_2 ad, String error) {
    return new b(
        c_2.INTERNAL_SHOW_ERROR, error, ad.c(), ad.d(), error);
  }

  /**
   * The message embeds ad.c(); as in c and d, the extras are ad.c(), ad.d() and the message.
   */
  public static b g(cc.c_2 ad) {
    String error = String.format("Missing queryInfoMetadata for ad %s", ad.c());
    return new b(
        c_2.QUERY_NOT_FOUND_ERROR, error, ad.c(), ad.d(), error);
  }

  /**
   * Used when show is requested before the ad for placement ad.c() has loaded.
   */
  public static b a(cc.c_2 ad) {
    String error = String.format("Cannot show ad that is not loaded for placement %s",
        ad.c());
    return new b(
        c_2.AD_NOT_LOADED_ERROR, error, ad.c(), ad.d(), error);
  }

  /**
   * Carries only the code and message, with no extras.
   */
  public static b b(String error) {
    return new b(c_2.SCAR_UNSUPPORTED, error);
  }

  /**
   * The message is also the only extra.
   */
  public static b e(String error) {
    return new b(c_2.INTERNAL_SIGNALS_ERROR, error, error);
  }

  @Override
  public String getDomain() {
    return "GMA";
  }
}

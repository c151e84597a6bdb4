package kr.co.sysavan.bodlebookiap.share;

/**
 * ShareManager under the name the album presenter uses.
 */
public class ShareHelper extends ShareManager {
}

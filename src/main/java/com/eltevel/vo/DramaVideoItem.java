/*
 * Adds nothing; gives the inherited video item type a name in this package.
 */
package com.eltevel.vo;

import com.youku.player.data.ItemVideo;

public class DramaVideoItem extends ItemVideo {
}

// Stand-in for the FBReader engine's page turning options.
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLEnumOption;

public class PageTurningOptions {
    /** This stand-in turns pages without animation whatever the value. */
    public enum TurnAnimation {
        none, slideOldStyle
    }

    public final ZLEnumOption<TurnAnimation> Animation =
            new ZLEnumOption<TurnAnimation>("Options", "Animation", TurnAnimation.none);
}

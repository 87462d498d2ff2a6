// Stand-in for the FBReader engine's colour profile: page background and text colours of one named profile.
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLColorOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.util.ZLColor;

public class ColorProfile {
    public final String Name;
    /** An image drawn behind the text; "" means the plain background colour. */
    public final ZLStringOption WallpaperOption;
    public final ZLColorOption BackgroundOption;
    public final ZLColorOption RegularTextOption;

    ColorProfile(String name) {
        Name = name;
        final boolean light = "defaultLight".equals(name);
        WallpaperOption = new ZLStringOption("Colors", name + ":Wallpaper", "");
        BackgroundOption = new ZLColorOption("Colors", name + ":Background", new ZLColor(light ? 0xFFFFFFFF : 0xFF000000));
        RegularTextOption = new ZLColorOption("Colors", name + ":Text", new ZLColor(light ? 0xFF000000 : 0xFFC0C0C0));
    }
}

// Stand-in for the FBReader engine's miscellaneous options: the last text searched for.
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.options.ZLStringOption;

public class MiscOptions {
    public final ZLStringOption TextSearchPattern = new ZLStringOption("TextSearch", "Pattern", "");
}

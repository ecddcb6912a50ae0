/*
 * Asks the user to confirm clearing the cache, adding a third button text and a warning icon to
 * the base message dialog.
 */
package com.evredex.swappmarket.ui.dialog;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.MessageDialog;

public class ClearCacheDialog extends MessageDialog {
    public ClearCacheDialog(){
        setTexts("提示", "您要清除缓存吗？", "确定");
        setIcon(R.mipmap.search_clear_warning);
    }
}

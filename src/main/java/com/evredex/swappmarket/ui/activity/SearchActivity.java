/*
 * Search screen: an edit box whose text is passed to SearchController on every change, with result
 * fragments placed into the search_content container. A search can start from the search button,
 * which uses the typed text, then the hint keyword, and otherwise shakes the box. It can also
 * start from the keyboard's editor action. The hint comes from the launching intent's "key" extra,
 * or otherwise from the current hot word. The keyboard is shown shortly after opening and hidden
 * on pause.
 */
package com.evredex.swappmarket.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.ui.common.HotWordTicker;
import com.evredex.swappmarket.ui.common.SearchController;
import com.evredex.swappmarket.ui.listener.SimpleAnimationListener;
import com.evredex.swappmarket.ui.listener.SimpleTextWatcher;
import com.evredex.swappmarket.utils.KeyboardUtils;
import com.evredex.swappmarket.utils.ResourceUtils;
import com.evredex.swappmarket.utils.WindowUtils;
import com.evredex.swappmarket.utils.ToastUtils;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created with the activity itself; every search and keyword change in this screen goes
     * through this one controller.
     */
    SearchController searchHelper = new SearchController(this);

    /**
     * Keyword shown as the edit hint and used as the fallback query when the box is empty; may
     * stay null or empty.
     */
    String hintKey;
    EditText searchEdit;
    View clearKeyView, editLayout;

    /**
     * Forwards each edit to the controller and shows the clear button only while there is text;
     * clearing the box also cancels any toast on screen.
     */
    SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            searchHelper.onKeywordChanged(s.toString());
            if (TextUtils.isEmpty(s)) {
                clearKeyView.setVisibility(View.GONE);
                ToastUtils.cancelToast();
            } else {
                clearKeyView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        WindowUtils.setDarkStatusBar(this);
        initLayoutFactory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard via the root content view, so it does not stay open over whatever
        // screen comes next.
        KeyboardUtils.hideKeyboard(findViewById(android.R.id.content));
    }

    private void initLayoutFactory() {
        // Fragments go into the container before initViews wires the input, so the controller has
        // them in place before any keyword arrives.
        searchHelper.initFragments(getSupportFragmentManager(), R.id.search_content);
        initViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_search_back:
                finish();
                break;
            case R.id.img_search:
                // Order of choice: typed text, then hintKey, then the shake. Example: an empty box
                // with hint "abc" searches "abc"; empty box and no hint shakes.
                String searchKey = searchEdit.getText().toString();
                if (!TextUtils.isEmpty(searchKey)) {
                    searchHelper.search(searchKey);
                } else if (!TextUtils.isEmpty(hintKey)) {
                    searchHelper.search(hintKey);
                } else {
                    shakeEdit();
                }
                break;
            case R.id.search_clear_key:
                // Setting empty text fires the watcher, which hides this clear button and tells
                // the controller the keyword is empty.
                searchEdit.setText("");
                KeyboardUtils.showKeyboard(searchEdit);
                break;
        }
    }

    /**
     * The blue background lasts only while the shake plays; the end listener puts the normal
     * background back.
     */
    private void shakeEdit() {
        editLayout.setBackgroundResource(R.drawable.bg_search_edit_blue);
        Animation animation = ResourceUtils.loadAnimation(R.anim.shake_edit);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                editLayout.setBackgroundResource(R.drawable.bg_search_edit);
            }
        });
        editLayout.startAnimation(animation);
    }

    private void initViews() {
        bindClickListener(R.id.img_search_back);
        bindClickListener(R.id.img_search);
        editLayout = findViewById(R.id.search_edit_layout);

        clearKeyView = findViewById(R.id.search_clear_key);
        clearKeyView.setOnClickListener(this);

        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                searchHelper.search(searchEdit.getText().toString());
                // Returning false leaves the editor action unconsumed, so the default IME handling
                // still runs after the search.
                return false;
            }
        });

        searchHelper.bindKeywordInput(searchEdit);
        // Delayed by 888 ms, presumably so the window is ready to take the soft keyboard when it
        // is requested.
        searchEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(searchEdit);
            }
        }, 888);

        // An intent keyword overrides the hot word; the hint is only set when one of them is
        // non-empty.
        hintKey = getIntent().getStringExtra("key");
        if (TextUtils.isEmpty(hintKey)) {
            hintKey = HotWordTicker.getCurrentHotWord();
        }
        if (!TextUtils.isEmpty(hintKey)) {
            searchEdit.setHint(hintKey);
        }

        // Attached last, after the hint and the other input bindings are in place.
        searchEdit.addTextChangedListener(textWatcher);
    }
}

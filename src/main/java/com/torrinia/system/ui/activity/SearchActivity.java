/*
 * Builds a search screen made of suggested tags and a history list. On create, the adapter loads
 * the saved history, which decides whether the history header, lines and clear button are shown,
 * and a GET request with tag 1 fetches words that parseTags turns into clickable TextViews in the
 * TagLayout. Typing in the search field filters the history through the adapter. Tapping a tag or
 * a history row copies its word into the field and calls performClick on it. A long-press deletes
 * one entry after confirmation, the clear button removes all entries, and both go through
 * PreferenceStore before the history is reloaded from the adapter.
 */
package com.torrinia.system.ui.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrinia.system.R;
import com.torrinia.system.adapter.SearchAutoAdapter;
import com.torrinia.system.entity.SearchAutoData;
import com.torrinia.system.api.SearchApi;
import com.torrinia.system.util.DialogHelper;
import com.torrinia.system.util.PreferenceStore;
import com.torrinia.system.wibget.MyListView;
import com.torrinia.system.wibget.TagLayout;

public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

    /**
     * Filled by parseTags with one word per element of the fetched array.
     */
    private String[] tagWords;

    private TagLayout tagLayout;
    private MyListView historyList;
    private EditText searchEdit;
    private SearchAutoAdapter historyAdapter;
    /**
     * toggleHistoryVisibility hides the header views only when this is null.
     */
    private String[] historyItems;
    private View topLine;
    private View bottomLine;
    private TextView historyTitle;
    private Button clearButton;


    private void initAdapter() {
        historyAdapter = new SearchAutoAdapter(this, -1, this);
        historyItems = historyAdapter.loadHistory();
        historyList.setAdapter(historyAdapter);
    }

    private void setupViews() {
        initViews();
        showBackButton();
        topLine = findViewById(R.id.top_line);
        historyTitle = (TextView) findViewById(R.id.tv_history);
        bottomLine = findViewById(R.id.bottom_line);
        clearButton = (Button) findViewById(R.id.bt_clear);
        tagLayout = (TagLayout) findViewById(R.id.xcflowLayout);
        historyList = (MyListView) findViewById(R.id.lv_history);

        searchEdit = (EditText) findViewById(R.id.top_title_search);

    }

    private void buildTags() {
        // One params object is used for every tag: a 40 px right margin and a 30 px bottom margin.
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        margin.rightMargin = 40;
        margin.bottomMargin = 30;

        for (int i = 0; i < tagWords.length; i++) {
            final TextView tagView = new TextView(this);
            tagView.setText(tagWords[i]);
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tagView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            // Padding is in pixels, while the text size above is 14 sp.
            tagView.setPadding(33, 10, 33, 10);
            tagView.setBackgroundResource(R.drawable.bg_tagtext);
            // tagView is final so that each listener copies the text of its own tag.
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchEdit.setText(tagView.getText());
                    searchEdit.performClick();
                }
            });
            tagLayout.addView(tagView, margin);
        }
    }

    private void parseTags(String jsonString) {
        // Example: [{"word":"a"},{"word":"b"}] gives {"a","b"} and two tags; an element without
        // "word" makes get return null and toString throw.
        tagWords = new String[JSON.parseArray(jsonString).size()];
        for (int i = 0; i < JSON.parseArray(jsonString).size(); i++) {
            final JSONObject obj = JSON.parseArray(jsonString).getJSONObject(i);
            tagWords[i] = obj.get("word").toString();
        }
        // Tags are appended to the layout, and the existing children are never removed first.
        buildTags();
    }

    private void requestTags() {
        String url = SearchApi.getSearchWordUrl();
        // Tag 1 is matched in onStringResult to route the body to parseTags.
        getRequest(url, 1);
    }

    @Override
    public void initTopBarListener() {
        super.initTopBarListener();
        setClickListeners();
        historyList.setOnItemClickListener(this);
        historyList.setOnItemLongClickListener(this);
        clearButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
    }

    @Override
    protected void onStringResult(String result, int method) {
        super.onStringResult(result, method);
        switch (method) {
            case 1:
                parseTags(result);
                break;
        }
    }


    public void toggleHistoryVisibility(String[] items) {
        // Only null hides the group; an empty array leaves it visible.
        if (items == null) {
            bottomLine.setVisibility(View.GONE);
            topLine.setVisibility(View.GONE);
            historyTitle.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
        } else {
            bottomLine.setVisibility(View.VISIBLE);
            topLine.setVisibility(View.VISIBLE);
            historyTitle.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() ==  R.id.bt_clear){
            // Passes null where the long-press delete passes a single word, then hides the header
            // group directly without checking the reloaded list.
            PreferenceStore.removeSearchHistory(this,null);
            historyItems = historyAdapter.loadHistory();
            historyAdapter.notifyDataSetChanged();
            bottomLine.setVisibility(View.GONE);
            topLine.setVisibility(View.GONE);
            historyTitle.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setupViews();
        initTopBarListener();
        initAdapter();
        toggleHistoryVisibility(historyItems);
        requestTags();
    }

    @Override
    protected void onDestroy() {
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Set on every long-press and read only when the confirm callback runs, so the one cached
     * dialog deletes the most recently pressed row.
     */
    private int selectedPosition;
    private Dialog deleteDialog;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String word = ((SearchAutoData) historyAdapter.getItem(position)).getContent();
        searchEdit.setText(word);
        searchEdit.performClick();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        // The dialog is built once and reused, and its callback reads selectedPosition at confirm
        // time instead of capturing position.
        if (deleteDialog == null) {
            deleteDialog = DialogHelper.createConfirmDialog(this, "确定删除此记录?", new DialogHelper.DialogCallback() {
                @Override
                public void onAction() {
                    String word = ((SearchAutoData) historyAdapter.getItem(selectedPosition)).getContent();
                    PreferenceStore.removeSearchHistory(SearchActivity.this, word);
                    historyItems = historyAdapter.loadHistory();
                    toggleHistoryVisibility(historyItems);
                    historyAdapter.notifyDataSetChanged();
                    deleteDialog.dismiss();
                }
            });

        }
        deleteDialog.show();
        // Returning true consumes the long-press, so onItemClick does not also fire for it.
        return true;
    }

    class SearchTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each text change refilters the history list, including the text set by tag and row
            // taps.
            historyAdapter.filter(s);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}

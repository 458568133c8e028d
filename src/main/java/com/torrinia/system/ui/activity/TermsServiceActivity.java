/*
 * Screen that shows the terms of service: after the usual view setup and listener binding,
 * onCreate renders the terms string resource as HTML into a text view.
 */
package com.torrinia.system.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.torrinia.system.R;

/**
 * 服务条款
 */
public class TermsServiceActivity extends BaseActivity {

    private TextView contentText;

    private void loadTerms(){
        // fromHtml turns the tags in the resource into styled text spans.
        contentText.setText(Html.fromHtml(getString(R.string.terms_service)));
    }
    
    private void setupViews() {
        initViews();
    	showBackButton();
    	showTitle("服务条款");

        contentText = (TextView)findViewById(R.id.tv_terms);
    }
    
    @Override
    public void initTopBarListener() {
    	super.initTopBarListener();
    	setClickListeners();
    }

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_terms_service);
		setupViews();
		initTopBarListener();
        loadTerms();
	}

}

/*
 * Suggests past search terms. The history is read from SharedPreferences as one comma-separated
 * string when the adapter is constructed. filter then narrows it to matching entries, capped by
 * maxResults, and notifies the attached view. The shown list is either the history list itself or
 * a freshly built filtered list, and getView renders each entry's content.
 */
package com.torrinia.system.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrinia.system.R;
import com.torrinia.system.util.StringUtil;
import com.torrinia.system.entity.SearchAutoData;

import java.util.ArrayList;
import java.util.List;

public class SearchAutoAdapter extends BaseAdapter {

	private Context context;
	private List<SearchAutoData> shown;
	private ArrayList<SearchAutoData> history;
	/**
	 * In filter, a value of zero or below turns the result cap off.
	 */
	private int maxResults = 10;
	private final Object lock = new Object();
	private View.OnClickListener clickListener; 
	
	public SearchAutoAdapter(Context context, int maxResults,View.OnClickListener clickListener){  
		super();  
        this.context = context;  
        this.maxResults = maxResults;
        this.clickListener = clickListener;
        // loadHistory must run before shown is assigned, because it creates the history list; it
        // also sets shown itself.
        loadHistory();
        this.shown = history;  
    }  
	
	/**
	 * A null or empty constraint shows the whole history. Otherwise the match ignores case and
	 * passes when the entry, or any space-separated word in it, starts with the prefix. Both
	 * matches keep the stored text.
	 */
	public void filter(CharSequence constraint){
		if (constraint != null && constraint.length() != 0) {  
            // Lowercasing both sides makes the match case-insensitive: prefix "ph" matches "New
            // Phone" through its second word, "phone".
            String prefix = constraint.toString().toLowerCase();  
            int count = history.size();  
            ArrayList<SearchAutoData> newValues = new ArrayList<SearchAutoData>(count);  
            for(int i = 0; i < count; i++){
            	String item = history.get(i).getContent();  
                String itemName = item.toLowerCase();  
                if(itemName.contains(prefix)){
                	
                }
                if(itemName.startsWith(prefix)){  
                       // The added copy carries the stored text, not the lowercased form.
                       newValues.add(new SearchAutoData().setContent(item));  
                }else{  
                       // The split is on single spaces. Doubled spaces give empty words, which
                       // never start with the non-empty prefix.
                       final String[] words = itemName.split(" ");  
                       final int wordCount = words.length;  
                       for(int k = 0; k < wordCount; k++){  
                               if (words[k].startsWith(prefix)) {  
                                       newValues.add(new SearchAutoData().setContent(item));  
                                       break;  
                               }
                       }  
                }  
               
                // The scan stops once maxResults matches are collected: with maxResults 10, the
                // tenth match ends the loop.
                if (maxResults > 0 && newValues.size() > maxResults - 1) {  
                       break;  
                }  
            }  
            // Only shown is replaced; history keeps every entry for the next filter call.
            shown = newValues;  
           
       } else{  
           synchronized (lock){  
               shown = history;  
           }  
       }  
       // Runs in both branches, so the view refreshes for a cleared constraint too.
       this.notifyDataSetChanged();  
	}
	
    public String[] loadHistory(){
    	// Mode 0 is MODE_PRIVATE, and the file and the key share the same name.
    	SharedPreferences prefs = context.getSharedPreferences("search_history", 0);
    	String result  = prefs.getString("search_history", "");
    	
    	// Entries are comma-separated, so a stored term that contains a comma comes back as two
    	// entries, in stored order.
    	String[] histories =  result.split(",");
    	history = new ArrayList<SearchAutoData>();
    	// With nothing stored, the default splits into a single blank element. That case leaves
    	// the history empty and returns null.
    	if(histories.length == 1 && StringUtil.isEmpty(histories[0])){
    		shown = history;
    		return null;
    	}else{
    		// Blank pieces between adjacent commas are kept as blank entries; trailing ones are
    		// dropped by split.
    		for(int i=0;i<histories.length;i++){
    			 history.add(new SearchAutoData().setContent(histories[i]));
        	}
    		shown = history;
    		return histories;
    	}
    	
	}
    
	@Override
	public int getCount() {  
		Log.i("search", "getCount");  
		return (shown == null)?0:shown.size();  
	}  

	@Override  
	public Object getItem(int position) {  
	    return (shown == null)?0:shown.get(position);   
	}  

	@Override  
	public long getItemId(int position) {  
	    // Every item reports id 0.
	    return 0;  
	}  

	@Override  
	public View getView(int position, View convertView, ViewGroup parent) {  
		ContentViewHolder holder;
		if(convertView == null){
			// Inflating with the parent but attachToRoot false gives the row the parent's layout
			// params without adding it to the parent.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_auto_seach_list,parent,false);
			holder = new ContentViewHolder();
			holder.contentView = (TextView)convertView.findViewById(R.id.auto_content);
			convertView.setTag(holder);
		}else{
			holder = (ContentViewHolder)convertView.getTag();
		}
		SearchAutoData entity = shown.get(position);
		String content = entity.getContent();
		holder.contentView.setText(content);  
        return convertView;  
	}  
	private class ContentViewHolder{
		TextView contentView;
	}

}

/*
 * Lists the user's saved credit cards and lets them pay a wallet amount with one, add a new card,
 * or delete one. onCreate reads the amount and return flags from the launching intent, loads the
 * cards through CreditCardHelper, wraps each in a DataItem and hands the list to WalletAdapter,
 * which binds the rows and attaches this activity's card and delete listeners. The Edit/Done
 * button switches the delete icon on or off for every DataItem and rebinds the list; a confirmed
 * delete removes the card through the helper and reloads the list. Tapping a card opens
 * WalletConfirmActivity and the new-card row opens WalletCreditCardActivity; both pass the amount
 * along, and a RESULT_RETURN_TO_BASE reply closes this screen as well.
 */
package com.fennevio.android.karaoke;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fennevio.android.Helper.CreditCardHelper;
import com.fennevio.android.business.SavedCreditCard;

import java.util.ArrayList;
import java.util.List;

public class WalletSelectCreditCardActivity extends FenneVioActivity {
	/**
	 * Read from the "amount" extra (0 when absent) and passed unchanged to whichever screen comes
	 * next.
	 */
	private int amount;
	private ListView mListView;
	private Button edit;
	
	private EditText newcard;
	private boolean isNewCard = false;
	private LinearLayout layout_new_card;
	/**
	 * The same list object is shared with mAdapter; a delete replaces it with a freshly loaded
	 * list.
	 */
	private ArrayList<DataItem> mDataItems;
    private Spinner ccSelector;
    private CreditCardHelper helper;
    private List<SavedCreditCard> savedCreditCards;
    private ViewGroup view; 
    private WalletAdapter mAdapter;
    
    /**
     * The button's own label holds the mode. If it reads "Done" (any case), delete icons are
     * hidden and the label goes back to btn_edit; otherwise every row gets its delete icon and the
     * label becomes btn_done.
     */
    View.OnClickListener mEditClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	if(edit.getText().toString().equalsIgnoreCase("Done"))
        	{
        	  for(DataItem item:mDataItems)
              {
                 item.setHasDelete(false);
              }
        	  
        	  edit.setText(R.string.btn_edit);
        	}
        	else
        	{
        	  for(DataItem item:mDataItems)
              {
              	item.setHasDelete(true);
              }
          
        	  edit.setText(R.string.btn_done);
        	}
        	// notifyDataSetChanged makes the ListView call getView again, and getView is where
        	// each icon's visibility is applied.
        	mAdapter.setDataItem(mDataItems);
        	mAdapter.notifyDataSetChanged();
        }
    };
    
    private View.OnClickListener mDeleteClickListner = new View.OnClickListener(){

      @Override
      public void onClick(View v) {
           // getView tags the delete icon with its row's ViewHolder, so the holder's mDataItem is
           // the card the row showed when it was last bound.
           final WalletAdapter.ViewHolder holder=(WalletAdapter.ViewHolder )v.getTag();
           // Captured as final so the dialog callback deletes this card even if the row is rebound
           // while the dialog is open.
           final SavedCreditCard scc = holder.mDataItem.getmSavedCreditCard();
           AlertDialog.Builder builder = new AlertDialog.Builder(WalletSelectCreditCardActivity.this);
           builder.setMessage("Are you sure you want to delete?")
              .setCancelable(false)
              .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
            	   // The stored card is matched by user id, card type, end digits and confirmation
            	   // number.
            	   helper.delete(user.getId(), scc.getType(), scc.getEndDigits(), scc.getConfirmationNumber());
                   FlurryAgent.onEvent("delete_saved_cc");
                   String message = getString(R.string.credit_card_deleted);
                   // The list is reloaded only after the user dismisses the confirmation message.
                   showMessage(message, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The list is rebuilt from the store rather than by removing one
							// element, so it matches what the helper now holds.
							savedCreditCards = helper.selectForUser(user.getId());
					        mDataItems = new ArrayList<DataItem>();
					        for(int i = 0; i < savedCreditCards.size(); i ++)
					        {
					        	  DataItem mDataItem=new DataItem();
		                          mDataItem.setmSavedCreditCard(savedCreditCards.get(i));
		                          // The new items keep their delete icons because the button still
		                          // reads "Done".
		                          mDataItem.setHasDelete(true);
		                          mDataItems.add(mDataItem);
					        }
					        mAdapter.setDataItem(mDataItems);
					        mListView.invalidate();
		        			mAdapter.notifyDataSetChanged();
							dialog.dismiss();
						}
					});
               }
              })
              .setNegativeButton("No", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                    // Declining leaves both the stored card and the list unchanged.
                    dialog.cancel();
               }
              });
          AlertDialog alert = builder.create();
          alert.show();
           
      }         
    };
    
    private View.OnClickListener mExistingCardClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	 // This is the ViewHolder tagged on the card-number view in getView.
        	 WalletAdapter.ViewHolder holder=(WalletAdapter.ViewHolder )v.getTag();
            
        	Intent intent = new Intent(WalletSelectCreditCardActivity.this, WalletConfirmActivity.class);
        	intent.putExtra("isStoredTransaction", true);
        	// Putting the card into an extra requires SavedCreditCard to be Parcelable or
        	// Serializable.
        	intent.putExtra("savedCreditCard", holder.mDataItem.getmSavedCreditCard());
    		// The return-to-base extras are forwarded only when this screen was itself asked to
    		// return.
    		if(returnToBase)
    		{
    			intent.putExtra("returnToBase", true);
    			intent.putExtra("afterPurchaseAction", afterPurchaseAction);
    		}
    		intent.putExtra("amount", amount);
        	// Request code 0; onActivityResult looks only at the result code.
        	startActivityForResult(intent,0);
        }
    };

    private View.OnClickListener mNewCardClickListner = new View.OnClickListener() {       
        @Override
        public void onClick(View v) {
        	Intent intent = new Intent(WalletSelectCreditCardActivity.this, WalletCreditCardActivity.class);
        	if(returnToBase)
    		{
    			intent.putExtra("returnToBase", true);
    			intent.putExtra("afterPurchaseAction", afterPurchaseAction);
    		}
        	intent.putExtra("amount", amount);
        	startActivityForResult(intent, 0);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        amount = intent.getIntExtra("amount", 0);
        returnToBase = intent.getBooleanExtra("returnToBase", false);
        afterPurchaseAction = intent.getStringExtra("afterPurchaseAction");
        
        helper = new CreditCardHelper(getApplicationContext());
        // Cards are loaded here once; after that, only a confirmed delete reloads them.
        savedCreditCards = helper.selectForUser(user.getId());
        flurryId = "select_credit_card";
        
        // The layout is inflated and wired up through view, and only becomes the content view
        // after setupFooter.
        view = (RelativeLayout) View.inflate(this, R.layout.select_add_card_wallet, null);
        mListView = (ListView)view.findViewById(android.R.id.list);
        
        edit = (Button)view.findViewById(R.id.edit);
        edit.setOnClickListener(mEditClickListener);
        
        layout_new_card = (LinearLayout) view.findViewById(R.id.layout_new_card);

        mDataItems = new ArrayList<DataItem>();
        // New items start with hasDelete false, which matches the Edit label the button starts
        // with.
        for(int i = 0; i < savedCreditCards.size(); i++)
        {
        	  DataItem mDataItem=new DataItem();
              mDataItem.setmSavedCreditCard(savedCreditCards.get(i));
              mDataItems.add(mDataItem);
        }
        mAdapter = new WalletAdapter(this, mDataItems);
        mAdapter.setItemLisnetener(mExistingCardClickListner, mDeleteClickListner);
        mListView.setAdapter(mAdapter);
        layout_new_card.setOnClickListener(mNewCardClickListner);
        setupFooter();
        setContentView(view);
        // This uses the activity's findViewById, so it has to run after setContentView.
        findViewById(R.id.home).setBackgroundResource(R.drawable.ic_home_hover);
     
        if(intent  != null)
        {
        	if(intent.hasExtra("Done"))
        	{
        		boolean done  = (Boolean) intent.getExtras().get("Done");
        	}
        }
    }
    
    /**
     * The last spinner position stands for a new card, and every other position indexes
     * savedCreditCards directly, so the spinner must list the cards in that order with one extra
     * entry at the end. Example: with three cards the count is 4; position 3 opens
     * WalletCreditCardActivity and position 1 confirms savedCreditCards.get(1).
     */
    public void onNextClick(View v)
    {
    	int selectedIndex = ccSelector.getSelectedItemPosition();
    	Intent intent = null;
    	if( selectedIndex == ccSelector.getCount()-1)
    	{
    		intent = new Intent(this, WalletCreditCardActivity.class);
    		if(isNewCard)
    		{
    		  intent.putExtra("resultSet", newcard.getText().toString().trim());
    		}
    	}
    	else
    	{
        	intent = new Intent(this, WalletConfirmActivity.class);
    		intent.putExtra("isStoredTransaction", true);
    		intent.putExtra("savedCreditCard", savedCreditCards.get(selectedIndex));
    	}
    	if(returnToBase)
		{
			intent.putExtra("returnToBase", true);
			intent.putExtra("afterPurchaseAction", afterPurchaseAction);
		}
		intent.putExtra("amount", amount);
    	startActivityForResult(intent, 0);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	// Only RESULT_RETURN_TO_BASE, and only when returnToBase was requested, is passed up the
    	// stack; any other result keeps this screen open.
    	if(returnToBase && resultCode == RESULT_RETURN_TO_BASE)
		{
			setResult(RESULT_RETURN_TO_BASE);
			this.finish();
		}
    }
    

    /**
     * Builds one row per DataItem. getItem and getItemId both return the position, so click
     * listeners reach a row's card through ViewHolder.mDataItem instead.
     */
    private static class WalletAdapter extends BaseAdapter {

        private ArrayList<DataItem> mDataItems;       
        private Bitmap mIcon1;
        private Bitmap mIcon2;
        private LayoutInflater mInflater;
        private View.OnClickListener mExistingCardClickListner,mDeleteClickListener;

        public WalletAdapter(Context context, ArrayList<DataItem> dataItems) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);

            this.mDataItems = dataItems;
        }
        
        /**
         * Only swaps the reference; the caller must call notifyDataSetChanged for the rows to
         * change.
         */
        private void setDataItem(ArrayList<DataItem> dataItems){
        	this.mDataItems = dataItems;
        }

        @Override
        public int getCount() {
            return mDataItems.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        public void setItemLisnetener(View.OnClickListener mClickListener,View.OnClickListener mDeleteClickListner){  
        		this.mExistingCardClickListner =  mClickListener;
        	  	this.mDeleteClickListener = mDeleteClickListner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            
            final DataItem current=mDataItems.get(position);

            // A row is inflated only when there is no recycled view. The holder is tagged on the
            // row and on both clickable children, so a listener can get it back from whichever
            // view was clicked.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.select_credit_card_items, null);

                holder = new ViewHolder();
                holder.title_master_card=(TextView)convertView.findViewById(R.id.title_master_card);
                holder.cc_choice=(TextView)convertView.findViewById(R.id.cc_choice);
                holder.icon = (ImageView) convertView.findViewById(R.id.img_delete);
                holder.view = convertView;
                holder.cc_choice.setTag(holder);
                holder.icon.setTag(holder);
                convertView.setTag(holder);
            
            } else {
                //getTag
                holder=(ViewHolder )convertView.getTag();
            }
            // Reassigned on every bind so a recycled row reports the card it shows now, not the
            // one it was first created for.
            holder.mDataItem=current;

            // Bind the data with the holder.

            holder.title_master_card.setText(current.getmSavedCreditCard().getType());
            // Shows only the stored end digits after a masked prefix; end digits "1234" display as
            // "xxxx-xxxx-xxxx-1234".
            holder.cc_choice.setText("xxxx-xxxx-xxxx-"+ current.getmSavedCreditCard().getEndDigits());
            
            // Both states are set explicitly because a recycled row may still carry the other
            // visibility.
            if(!current.isHasDelete()){
            	holder.icon.setVisibility(View.GONE);
            }else{
            	holder.icon.setVisibility(View.VISIBLE);
            }
            
            // The listeners stay null until setItemLisnetener is called, and in that case the
            // views are left without them.
            if(mDeleteClickListener!=null){
            	holder.icon.setOnClickListener(mDeleteClickListener);
            }
            
            if(mExistingCardClickListner!=null){
            	holder.cc_choice.setOnClickListener(mExistingCardClickListner);
            }

            return convertView;
        }

        /**
         * Caches a row's child views together with the DataItem currently bound to it.
         */
        static class ViewHolder {
        	View view;
        	TextView title_master_card,cc_choice;
        	ImageView icon;
        	DataItem mDataItem;
        }

    }
    
    /**
     * Pairs a saved card with whether its row shows the delete icon; the flag is false until the
     * Edit button sets it.
     */
    public class DataItem {
    	private SavedCreditCard mSavedCreditCard;
        private boolean hasDelete = false;

		public SavedCreditCard getmSavedCreditCard() {
			return mSavedCreditCard;
		}

		public void setmSavedCreditCard(SavedCreditCard mSavedCreditCard) {
			this.mSavedCreditCard = mSavedCreditCard;
		}

		public boolean isHasDelete() {
			return hasDelete;
		}

		public void setHasDelete(boolean hasDelete) {
			this.hasDelete = hasDelete;
		}
    }


}

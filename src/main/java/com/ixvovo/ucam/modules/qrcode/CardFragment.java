/*
 * Shows the saved QR cards with a button that opens CardEditFragment. Tapping a card opens an
 * EncodeFragment with its content and first-line caption. Both moves detach this fragment and add
 * the new one in fragment_cardedit_content on the back stack, so Back returns here. The dao and
 * adapter are created in onCreate and are needed by onCreateView and the public helpers.
 */
package com.ixvovo.ucam.modules.qrcode;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ixvovo.ucam.R;

public class CardFragment extends Fragment {
	private static final String TAG = "CardFragment";
	private ListView card_listview;
	private CardItemAdapter mAdapter;
	private FragmentManager mFragmentManager;
	private Context mContext;
	private QRCodeCardDao mCardDao;
	public CardFragment() {
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mCardDao = new QRCodeCardDao(getActivity());
		mAdapter = new CardItemAdapter(mContext, mCardDao);
		mFragmentManager = getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View qrcodeCardView = inflater.inflate(R.layout.qrcode_card_fragment,
				container, false);
		card_listview = (ListView) qrcodeCardView.findViewById(R.id.qrcode_card_listview);
		Button card_btn = (Button) qrcodeCardView.findViewById(R.id.qrcode_card_btn);
		
		card_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "card_btn.setOnClickListener");
                
                // Passing this fragment lets the editor's cancel button remove the editor and
                // attach this list again.
                mFragmentManager
                        .beginTransaction().detach(CardFragment.this)
                        .add(R.id.fragment_cardedit_content, new CardEditFragment(CardFragment.this))
                        .addToBackStack(null).commit();
            }
        });
		card_listview.setAdapter(mAdapter);
        registerForContextMenu(card_listview);

		card_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "onItemClick");
				String contents = mAdapter.getItem(position).getContent();
				String subDisplay = mAdapter.getSubDisplay(position);

				EncodeFragment fragment = new EncodeFragment();
				Bundle args = new Bundle();
				args.putString("contents", contents);
				args.putString("subDisplay", subDisplay);
				fragment.setArguments(args);
				mFragmentManager
						.beginTransaction().detach(CardFragment.this)
						.add(R.id.fragment_cardedit_content, fragment).addToBackStack(null)
						.commit();
			}
		});
		return qrcodeCardView;
	}

	/**
	 * Empties the card table, then clears the adapter's list so the screen matches.
	 */
	public void removeShowList() {
		mCardDao.clearAll();
		mAdapter.removeAllItem();
	}

	/**
	 * Asks the dao directly, so the result does not depend on the adapter's copy.
	 */
	public boolean hasItem() {
		return mCardDao.hasItems();
	}
	/**
	 * Replaces the adapter's list with a fresh read, which picks up cards saved elsewhere.
	 */
	public void reloadItems() {
		mAdapter.setCardItems(mCardDao.findAll());
	}
	
}

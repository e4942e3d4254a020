/*
 * A header bar inflates one shared layout into itself, then sets titles, icons and visibility
 * according to which activity class the context is. The constructor inflates the layout and calls
 * initialize. The inner listener handles clicks by checking the clicked view's id and the context
 * type again, so it and initialize must agree on which views each screen shows and wires. The back
 * controls close the hosting activity, and on the symbol-choice screen the right-hand text opens
 * the info screen.
 */
package txl.com.actionaid.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import txl.com.actionaid.CONSTANTS.Enum.CallingSource;
import txl.com.actionaid.ChooseSymbolActivity;
import txl.com.actionaid.EmailActivity;
import txl.com.actionaid.InfoTextScreen;
import txl.com.actionaid.MainActivity;
import txl.com.actionaid.MarkOnMapActivity;
import txl.com.actionaid.R;

/**
 * The only constructor takes an AttributeSet, so the header is built from XML; setup and clicks
 * both test the context with instanceof, so the context must be the activity itself.
 */
public class GlobalHeader extends RelativeLayout {

	View globalHeader = null;
	Context context;
	
	public GlobalHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this with attachToRoot true adds the inflated views as children of this layout
		// and returns this layout, so the later findViewById calls search inside the header.
		globalHeader = inflater.inflate(R.layout.global_header, this, true);
		initialize();
	}

	private void initialize() {
		TextView txtHeaderLeft = (TextView) globalHeader.findViewById(R.id.txtHeaderLeft);
		TextView txtHeaderRight = (TextView) globalHeader.findViewById(R.id.txtHeaderRight);
		TextView txtHeaderCenter = (TextView) globalHeader.findViewById(R.id.txtHeaderCenter);
		
		ImageView imgHeaderLeft = (ImageView) globalHeader.findViewById(R.id.imgHeaderLeft);
		ImageView imgHeaderRight = (ImageView) globalHeader.findViewById(R.id.imgHeaderRight);
		
		// Each branch sets the visibility of the views it uses; a context matching no branch keeps
		// the layout's default state and gets no listeners.
		if(context instanceof MarkOnMapActivity){
			
			txtHeaderCenter.setText(getResources().getString(R.string.safe_city));
			
			imgHeaderLeft.setImageResource(R.drawable.icon_email);
			imgHeaderLeft.setVisibility(View.VISIBLE);
			
			imgHeaderRight.setImageResource(R.drawable.icon_add);
			imgHeaderRight.setVisibility(View.VISIBLE);
			
			txtHeaderRight.setVisibility(View.GONE);
			txtHeaderLeft.setVisibility(View.GONE);
			
		} else if(context instanceof MainActivity){
			
			txtHeaderCenter.setText(getResources().getString(R.string.mark_road_title));
			
			txtHeaderLeft.setText(getResources().getString(R.string.back));
			txtHeaderLeft.setVisibility(View.VISIBLE);
			// Each view gets its own listener, all holding the same context, so either the back
			// text or the arrow closes the screen.
			txtHeaderLeft.setOnClickListener(new SetOnClick(context));
			
			imgHeaderLeft.setVisibility(View.VISIBLE);
			imgHeaderLeft.setImageResource(R.drawable.left_arrow);
			imgHeaderLeft.setOnClickListener(new SetOnClick(context));
			
			txtHeaderRight.setVisibility(View.GONE);
			imgHeaderRight.setVisibility(View.GONE);
			
		} else if(context instanceof ChooseSymbolActivity){
			
			txtHeaderCenter.setText(getResources().getString(R.string.choose_symbol_title));
			
			txtHeaderLeft.setText(getResources().getString(R.string.back));
			txtHeaderLeft.setVisibility(View.VISIBLE);
			txtHeaderLeft.setOnClickListener(new SetOnClick(context));
			
			txtHeaderRight.setVisibility(View.VISIBLE);
			txtHeaderRight.setText(getResources().getString(R.string.info));
			txtHeaderRight.setOnClickListener(new SetOnClick(context));
			
			imgHeaderLeft.setVisibility(View.GONE);
			
			imgHeaderRight.setVisibility(View.GONE);
			
		} else if(context instanceof EmailActivity){
			
			txtHeaderCenter.setText(getResources().getString(R.string.app_name));
			
			txtHeaderLeft.setText(getResources().getString(R.string.back));
			txtHeaderLeft.setVisibility(View.VISIBLE);
			txtHeaderLeft.setOnClickListener(new SetOnClick(context));
			
			imgHeaderLeft.setVisibility(View.VISIBLE);
			imgHeaderLeft.setImageResource(R.drawable.left_arrow);
			imgHeaderLeft.setOnClickListener(new SetOnClick(context));
			
			txtHeaderRight.setVisibility(View.VISIBLE);
			txtHeaderRight.setText(getResources().getString(R.string.email_send));
			
			imgHeaderRight.setVisibility(View.GONE);			
		} else if(context instanceof InfoTextScreen){
		
			txtHeaderCenter.setText(getResources().getString(R.string.info));
			txtHeaderLeft.setText(getResources().getString(R.string.back));
			txtHeaderLeft.setVisibility(View.VISIBLE);
			txtHeaderLeft.setOnClickListener(new SetOnClick(context));

			imgHeaderLeft.setVisibility(View.GONE);
			txtHeaderRight.setVisibility(View.GONE);
			imgHeaderRight.setVisibility(View.GONE);			
		}
		
	}
	
	/**
	 * The action is chosen first by the clicked view's id and then by the context type, so a view
	 * does nothing unless initialize attached this listener to it.
	 */
	class SetOnClick implements OnClickListener {
		
		Context context;
		
		public SetOnClick(Context context) {
			this.context = context;
		}

		public void onClick(View v) {
			try {
				switch (v.getId()) {

					case R.id.imgHeaderLeft:
						// Calling finish closes the hosting screen and returns to the one beneath
						// it on the back stack.
						if (context instanceof MainActivity || context instanceof ChooseSymbolActivity || context instanceof EmailActivity || context instanceof InfoTextScreen) {
							((Activity) context).finish();
						}
						break;
						
					case R.id.txtHeaderLeft:
						if (context instanceof MainActivity || context instanceof MarkOnMapActivity || context instanceof ChooseSymbolActivity || context instanceof EmailActivity || context instanceof InfoTextScreen) {
							((Activity) context).finish();
						}
						break;
						
					case R.id.txtHeaderRight:
						
						if(context instanceof ChooseSymbolActivity){
							Intent intent = new Intent(context, InfoTextScreen.class);
							// The enum value goes in as a Serializable extra under this key,
							// marking the symbol-choice screen as the caller.
							intent.putExtra("key.infoTextSource", CallingSource.ACTIVITY_CHOOSE_SYMBOL);
							context.startActivity(intent);
						}
						
						break;
						
					default:
						break;
				}

			} catch (Exception e) {

			}

		}
	}
	
}

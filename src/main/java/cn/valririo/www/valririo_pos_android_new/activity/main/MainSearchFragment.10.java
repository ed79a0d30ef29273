package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import cn.leapad.valririo.sync.entity.SyncUhfRfidProductBinding;
import cn.valririo.www.valririo_pos_android_new.activity.checkout.DiscountRulesSelectFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.ClickGuard;

import app.flowsearch.SearchSaleListAdapter;
import keyboard.KeyEventHandler;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;

public class MainSearchFragment extends BaseFragment {

    private SearchSaleListAdapter cartAdapter;

    @BindView(R.ViewIds.symbol_tv)
    TextView symbolTv;

    @BindView(R.ViewIds.keyword_et)
    EditText keywordEt;

    @BindView(R.ViewIds.mode_tv)
    TextView modeTv;

    private StringBuilder keywordBuilder = new StringBuilder(32);

    public boolean hasKeywordFocus() {
        // False while the field is still unbound, so callers need no null check.
        return keywordEt != null && keywordEt.isFocused();
    }

    private boolean isQuickSearchMode() {
        return AppConfig.posMode == 7 || (AppConfig.subMode == 0 && AppConfig.posMode == 1);
    }

    private void searchByText(String keyword) {
        searchWithType(keyword, 4);
    }

    private void searchByProductUid(SyncUhfRfidProductBinding binding) {
        searchWithType(String.valueOf(binding.getProductUid()), 9);
    }

    private void disableSoftInput() {
        // The field can still take focus and key input; only the on-screen keyboard stays hidden.
        keywordEt.setShowSoftInputOnFocus(false);
    }

    public void updateSymbol() {
        symbolTv.setText(CurrencyConfig.symbol);
    }

    public void handleKeyEvent(KeyEvent keyEvent) {
        preSearchKeywords(KeyEventHandler.handle(keyEvent, hasKeywordFocus()));
    }

    public void submitSearch(String keyword) {
        // The only path here that passes true; the typed paths pass false.
        searchKeywords(keyword, AppState.getDefaultSearchType(), true);
    }

    public void searchWithType(String keyword, int searchType) {
        searchKeywords(keyword, searchType, false);
    }

    public void setModeText(String modeText) {
        modeTv.setText(modeText);
    }

    public void selectDefaultMode() {
        refreshCartUi(AppState.session.mode);
    }

    private void hideKeyboard() {
        ClickGuard.hideSoftInput(keywordEt);
    }

    public static MainSearchFragment newInstance() {
        return new MainSearchFragment();
    }

    private class PromotionAdapter extends RecyclerView.Adapter<PromotionAdapter.PromotionViewHolder> {
        private boolean expanded = false;

        class PromotionViewHolder extends RecyclerView.ViewHolder {

            ImageButton selectButton;

            PromotionViewHolder(View itemView) {
                super(itemView);
                selectButton = itemView.findViewById(R.ViewIds.promotion_select_ib);
            }
        }

        @Override
        public void onBindViewHolder(final PromotionViewHolder promotionViewHolder, int position) {
            // Clear any listener left from a previous bind, so a recycled holder that ends up
            // collapsed cannot still open the discount rules.
            promotionViewHolder.itemView.setOnClickListener(null);
            if (expanded) {
                promotionViewHolder.itemView.setVisibility(View.VISIBLE);
                promotionViewHolder.selectButton.setVisibility(View.VISIBLE);
                promotionViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new DiscountRulesSelectFragment().y(MainSearchFragment.this);
                    }
                });
            } else {
                promotionViewHolder.selectButton.setVisibility(View.GONE);
                promotionViewHolder.itemView.setVisibility(View.GONE);
            }
            // Runs after either branch, so the width follows the visibility just set.
            MainSearchFragment.this.adjustWidthByVisibility(promotionViewHolder.itemView);
        }

        private void setExpanded(boolean expanded) {
            // Skip when the state is unchanged to avoid a needless rebind of row 0.
            if (this.expanded == expanded)
                return;
            this.expanded = expanded;
            // Position 0 is the only row, so this rebinds everything.
            notifyItemChanged(0);
        }

        @Override
        public PromotionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot must stay false; RecyclerView attaches the view itself.
            return new PromotionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_main_menu_promotion, parent, false));
        }

        @Override
        public int getItemCount() {
            // Always exactly one row; collapsing hides it with GONE instead of removing it, so the
            // count never changes.
            return 1;
        }
    }
}

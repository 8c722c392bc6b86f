/*
 * Renders the sign-up form as a RecyclerView list in which each SignUpField becomes one row. A
 * tokef row is a pair of card year and month spinners. Any other row has a label, a text box, a
 * clear button and two spinners, and binding shows only the controls that field's kind needs.
 * Every user change goes back to the delegate as a (position, value) call and is not written into
 * the field array, so the adapter only reads the values while binding. getItemViewType returns a
 * layout resource id, which onCreateViewHolder inflates directly and uses to pick the holder
 * class.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.enums.DetailState;
import com.dravitro.ilank.goldfish.enums.FieldKind;
import com.dravitro.ilank.goldfish.helpers.StaticDataSources;
import com.dravitro.ilank.goldfish.interfaces.SignUpFieldInterface;
import com.dravitro.ilank.goldfish.interfaces.TokefFieldInterface;
import com.dravitro.ilank.goldfish.models.SignUpField;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.utils.Utils;

import java.util.Arrays;

public class
SignUpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row holder for the tokef kind. Its listeners cast the delegate to TokefFieldInterface, so
     * the delegate must implement that interface too or a ClassCastException is thrown.
     */
    public class ViewHolderTokef extends RecyclerView.ViewHolder {
        Spinner spinnerYear;
        Spinner spinnerMonth;

        public ViewHolderTokef(View itemView) {
            super(itemView);

            spinnerYear = (Spinner) itemView.findViewById(R.id.spinnerYear);
            spinnerMonth = (Spinner) itemView.findViewById(R.id.spinnerMonth);

            // This spinner's adapter is built from the same cardYears array indexed here, so the
            // selected position maps straight to its value. getAdapterPosition ties the report to
            // the row this holder is bound to when the selection happens.
            spinnerYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ((TokefFieldInterface) delegate).cardYearEdited(getAdapterPosition(), StaticDataSources.cardYears[position]);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            spinnerMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ((TokefFieldInterface) delegate).cardMonthEdited(getAdapterPosition(), StaticDataSources.cardMonths[position]);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            ArrayAdapter yearsAdapter = new ArrayAdapter<>(delegate.getContext(), R.layout.spinner_item1, StaticDataSources.cardYears);

            yearsAdapter.setDropDownViewResource(R.layout.drop_down1);
            spinnerYear.setAdapter(yearsAdapter);

            ArrayAdapter monthsAdapter = new ArrayAdapter<>(delegate.getContext(), R.layout.spinner_item1, StaticDataSources.cardMonths);

            monthsAdapter.setDropDownViewResource(R.layout.drop_down1);
            spinnerMonth.setAdapter(monthsAdapter);

        }
    }


    /**
     * General row holder. Listeners are attached once at creation and look up the row through
     * getAdapterPosition when they fire, so a recycled holder reports to whichever field it is
     * bound to at that moment.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView fieldTextView;
        EditText fieldEditText;
        ImageButton clearText;
        Spinner spinnerBirth;
        Spinner spinnerAguda;

        public ViewHolder(View itemView) {
            super(itemView);

            fieldTextView = itemView.findViewById(R.id.fieldTextView);
            fieldEditText = itemView.findViewById(R.id.fieldEditText);
            clearText = itemView.findViewById(R.id.clearText);
            spinnerBirth = itemView.findViewById(R.id.spinnerBirth);
            spinnerAguda = itemView.findViewById(R.id.spinnerAguda);

            fieldEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // This fires on every change, including the setText done in onBindViewHolder,
                    // so binding a row also sends its stored value back to the delegate. The whole
                    // text is sent, not just the changed span.
                    delegate.valueEdited(getAdapterPosition(), fieldEditText.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Clear sends an empty string for this row to the delegate, by the same valueEdited
            // path that typed text takes.
            clearText.setOnClickListener(v -> delegate.valueEdited(getAdapterPosition(), ""));

            spinnerBirth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Positions index the years array given to this spinner's adapter below, so
                    // position 0 reports the current year and position i reports the current year
                    // minus i, as a string.
                    delegate.valueEdited(getAdapterPosition(), years[position]);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            spinnerAguda.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Sends the numeric aguda field in string form, not the displayed name;
                    // onBindViewHolder compares stored values against the same string form to
                    // restore the selection.
                    delegate.valueEdited(getAdapterPosition(), "" + MyApplication.agudaTti[position].aguda);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            ArrayAdapter yearsAdapter = new ArrayAdapter<>(delegate.getContext(), R.layout.spinner_item1, years);
            yearsAdapter.setDropDownViewResource(R.layout.drop_down1);
            spinnerBirth.setAdapter(yearsAdapter);
            // Index 35 preselects the year 35 before the current one, because years is ordered
            // newest first. Setting a selection can trigger onItemSelected, which then reports
            // that year to the delegate.
            spinnerBirth.setSelection(35);

            // If no aguda data is loaded, the aguda spinner gets no adapter and stays empty. The
            // birth spinner is already set up above, so it works either way.
            if (MyApplication.agudaTti == null)
                return;

            // Names are taken in agudaTti order, so a spinner position indexes agudaTti directly
            // in the listener above.
            String[] agudaNames = Arrays.stream(MyApplication.agudaTti).map(aguda -> aguda.name).toArray(String[]::new);
            ArrayAdapter agudaAdapter = new ArrayAdapter<>(delegate.getContext(), R.layout.spinner_item1, agudaNames);
            agudaAdapter.setDropDownViewResource(R.layout.drop_down1);
            spinnerAguda.setAdapter(agudaAdapter);
        }
    }

    private SignUpField[] signUpFields;
    private LayoutInflater inflater;

    /**
     * Birth years, newest first. The constructor fills this array once, and every ViewHolder's
     * birth spinner shares it.
     */
    String[] years = new String[100];

    private SignUpFieldInterface delegate;

    /**
     * The delegate supplies the Context used for inflation and the spinner adapters, and it
     * receives all edits. The fields array is kept by reference, not copied.
     */
    public SignUpAdapter(SignUpField[] fields, SignUpFieldInterface delegate) {
        inflater = LayoutInflater.from(delegate.getContext());

        signUpFields = fields;
        this.delegate = delegate;

        int year = Utils.getCurrenyYear();

        // Example: if the current year is Y, years[0] is "Y", years[1] is "Y-1" and years[99] is
        // "Y-99".
        for (int i = 0; i < 100; i++) {
            years[i] = "" + (year - i);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout resource id from getItemViewType, so it is inflated as is and
        // then compared with the tokef layout to choose the holder class.
        View view = inflater.inflate(viewType, parent, false);

        if (viewType == R.layout.tokef_recycler_item)
            return new ViewHolderTokef(view);

        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        if (signUpFields[position].fieldKind == FieldKind.tokef)
            return R.layout.tokef_recycler_item;

        return R.layout.sign_up_recycler_item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SignUpField signUpField = signUpFields[position];

        // Tokef rows go to onBindTokefViewHolder. The return keeps the code below from casting
        // their holder to ViewHolder.
        if (signUpField.fieldKind == FieldKind.tokef) {
            onBindTokefViewHolder((ViewHolderTokef) viewHolder, position);
            return;
        }

        ViewHolder holder = (ViewHolder) viewHolder;
        // Typing is enabled in the registration state for all rows, and for aguda rows in any
        // state.
        holder.fieldEditText.setEnabled(delegate.getState() == DetailState.registration || signUpField.fieldKind == FieldKind.aguda);
        holder.fieldTextView.setText(signUpField.fieldKind.description());

        // Restores the birth spinner by looking for the stored value in years. A value outside the
        // hundred listed years matches nothing, and the spinner keeps its current selection.
        if(signUpField.fieldKind == FieldKind.birth && signUpField.fieldValue != null)
        {
            for(int i = 0; i < years.length; i++)
            {
                if(signUpField.fieldValue.equals(years[i]))
                {
                    holder.spinnerBirth.setSelection(i);
                    break;
                }
            }
        }
        else if(signUpField.fieldKind == FieldKind.aguda && signUpField.fieldValue != null && MyApplication.agudaTti != null)
        {
            // Compares the stored value with each aguda number in string form, the same form the
            // aguda listener reports.
            for(int i = 0; i < MyApplication.agudaTti.length; i++)
            {
                if(signUpField.fieldValue.equals("" + MyApplication.agudaTti[i].aguda))
                {
                    holder.spinnerAguda.setSelection(i);
                    break;
                }
            }
        }
        else {
            // Rows that matched neither branch above, including birth or aguda rows with no stored
            // value, get their text here. This setText passes through the TextWatcher, so the
            // delegate receives the value again.
            holder.fieldEditText.setText(signUpField.fieldValue);
        }

        if(SharedPreferencesManager.isHebrew())
            holder.fieldEditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        else
            holder.fieldEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // Holders are recycled, so the input type and the visibilities below are reset to a plain
        // text box on every bind before the switch adjusts them for the field's kind.
        holder.fieldEditText.setInputType(InputType.TYPE_CLASS_TEXT);

        holder.fieldEditText.setVisibility(View.VISIBLE);
        holder.clearText.setVisibility(View.VISIBLE);
        holder.spinnerBirth.setVisibility(View.GONE);
        holder.spinnerAguda.setVisibility(View.GONE);

        // The clear button goes to the edge opposite the text alignment: left for Hebrew, right
        // otherwise. The opposite rule is removed first so that a rule left from an earlier bind
        // does not pin both edges. The 16dp margin is set only on the aligned side.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.clearText.getLayoutParams();

        if(SharedPreferencesManager.isHebrew()) {
            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.setMargins(Utils.convertDpToPixel(16),params.topMargin,params.rightMargin,params.bottomMargin);
        }
        else {
            params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.setMargins(params.leftMargin,params.topMargin,Utils.convertDpToPixel(16),params.bottomMargin);
        }

        holder.clearText.setLayoutParams(params);

        switch (signUpField.fieldKind)
        {
            case idd:
                // ID numbers get a numeric keyboard only in Hebrew mode; in other languages the
                // row keeps the plain text type set above.
                if(SharedPreferencesManager.isHebrew())
                    holder.fieldEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case birth:
                // Birth and aguda rows hide the text box and clear button and show their own
                // spinner instead.
                holder.spinnerBirth.setVisibility(View.VISIBLE);
                holder.fieldEditText.setVisibility(View.GONE);
                holder.clearText.setVisibility(View.GONE);
                break;
            case aguda:
                holder.spinnerAguda.setVisibility(View.VISIBLE);
                holder.fieldEditText.setVisibility(View.GONE);
                holder.clearText.setVisibility(View.GONE);
            case email:
                holder.fieldEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case password:
                holder.fieldEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case card:
            case cvv:
                holder.fieldEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
        }
    }

    private void onBindTokefViewHolder(ViewHolderTokef holder, int position) {

    }

    @Override
    public int getItemCount() {
        return signUpFields.length;
    }
}

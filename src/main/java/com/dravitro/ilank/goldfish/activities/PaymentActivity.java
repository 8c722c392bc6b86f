/*
 * Handles checkout for the race images stored as products in the local database, priced at 15
 * each. SignUpAdapter shows the form fields in signUpFields and writes edits back through the
 * TokefFieldInterface callbacks. Paying first validates every field, then posts the product list
 * to create an order. It then sends the card details with the group token that call returns. A
 * reply of exactly "ok" opens the order's page in a browser and clears the stored products.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.adapters.SignUpAdapter;
import com.dravitro.ilank.goldfish.enums.DetailState;
import com.dravitro.ilank.goldfish.enums.FieldKind;
import com.dravitro.ilank.goldfish.interfaces.TokefFieldInterface;
import com.dravitro.ilank.goldfish.models.Product;
import com.dravitro.ilank.goldfish.models.SignUpField;
import com.dravitro.ilank.goldfish.models.TokeField;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.goldfish.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaymentActivity extends BaseActivity implements TokefFieldInterface
{

    RecyclerView recyclerView;

    /**
     * The order here sets the adapter positions that the edit callbacks index into. The expiry
     * entry must stay a TokeField, because the card month and year callbacks cast the field at
     * their position.
     */
    SignUpField[] signUpFields=new SignUpField[]{
            new SignUpField(FieldKind.first_name,""),
            new SignUpField(FieldKind.last_name,""),
            new SignUpField(FieldKind.email,""),
            new SignUpField(FieldKind.idd,""),
            new SignUpField(FieldKind.card,""),
            new TokeField(FieldKind.tokef,""),
            new SignUpField(FieldKind.cvv,"")
    };


    Product[] products;
    Button payBtn;

    static String tag="PaymentActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        superRelativeLayout=findViewById(R.id.superRelativeLayout);
        recyclerView=findViewById(R.id.recyclerView);
        progressBar=findViewById(R.id.progressBar);
        payBtn = findViewById(R.id.payBtn);
        products = SqliteDB.getInstance().getAllProducts();
        // The total in shekels is products.length * 15, so 3 products show 45. pay charges the
        // same formula, so both must change together.
        String title = "סה״כ לתשלום " + (products.length*15) + " ₪";
        topTitle.setText(title);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        payBtn.setOnClickListener((view -> payRequest()));
        setAdapter();
    }

    private void payRequest(){
        // Stops at the first invalid field, in list order, and shows only that field's message.
        for (SignUpField field :signUpFields) {
            if (!field.isValid()){
                Utils.displayAlert(this,"error",field.errorMessage());
                return;
            }
        }
        // Collects values keyed by field kind name, with null turned into "", for pay to use after
        // the order exists. The first request sends only the products.
        Map<String,String> parameters = new HashMap<>();
        for (SignUpField field :signUpFields) {
            String val = field.fieldValue;
            if (val==null)val="";
            parameters.put(field.fieldKind.name(),val);
        }
        startAnimate();
        String url="https://www.racetiming.example/apis/addOrderImagesRest/?restPassword="+MyApplication.restPassword;
        Map<String,String> params = new HashMap<>();
        params.put("products",Product.toJSONArray(products).toString());
        ApiManager.performCustomRequest(
                url,
                1,
                params,
                null,
                null,
                success -> {
                    try {
                        JSONObject jsonObject = new JSONObject(success);
                        // A reply that is not JSON, or has no integer groupToken, ends here and
                        // the raw reply is shown.
                        pay(jsonObject.getInt("groupToken"),parameters);
                    }catch (Exception ignore){
                        stopAnimate();
                        Utils.displayAlert(this,"payment error",success);
                    }
                    return null;
                },
                error -> {
                    Utils.displayAlert(this,"payment error","operation canceled due to unknown error");
                    stopAnimate();
                    return null;
                });
    }

    private void pay(int groupToken, Map<String, String> parameters)
    {
        String exp = parameters.get(FieldKind.tokef.name());
        // The expiry is read as the month before the slash and a two-digit year after it, prefixed
        // with "20". For example, "07/27" gives month "07" and year "2027".
        String[] date = exp.split("/");
        String month = date[0];
        String year = "20"+date[1];
        Map<String,String> p = new HashMap<>();
        p.put("group",""+groupToken);
        p.put("sum",""+(products.length*15));
        p.put("CardNumber",parameters.get(FieldKind.card.name()));
        p.put("lastName",parameters.get(FieldKind.last_name.name()));
        p.put("firstName",parameters.get(FieldKind.first_name.name()));
        p.put("cvv",parameters.get(FieldKind.cvv.name()));
        p.put("id",parameters.get(FieldKind.idd.name()));
        p.put("month",month);
        p.put("year",year);
        p.put("email",parameters.get(FieldKind.email.name()));

        String url="https://www.racetiming.example/payments/chargeImg";
        ApiManager.performCustomRequest(
                url,
                1,
                p,
                null,
                15000,
                response -> {
                    // Any reply other than exactly "ok" is shown as an error, and the products
                    // stay in the database for another attempt.
                    if (!response.equals("ok")){
                        stopAnimate();
                        Utils.displayAlert(this,"payment error",response);
                        return null;
                    }
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.racetiming.example/registration/form5OfImg/?group="+groupToken)));
                    // The cart is cleared only after a successful charge.
                    SqliteDB.getInstance().deleteAllProducts();
                    stopAnimate();
                    return null;
                },
                error -> {
                    stopAnimate();
                    Utils.displayAlert(this,"payment error","operation canceled due to unknown error");
                    return null;
                });
    }

    private void setAdapter()
    {
        SignUpAdapter adapter=new SignUpAdapter(signUpFields,this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void valueEdited(int position, String newValue)
    {
        // Stores the adapter's edit in the field at that position, which validation and payRequest
        // later read.
        signUpFields[position].fieldValue= newValue;
    }

    @Override
    public DetailState getState()
    {
        // Tells the adapter that the form is in registration state.
        return DetailState.registration;
    }

    @Override
    public void cardYearEdited(int position, String newValue)
    {
        // Valid only for the expiry position; the year and month are kept separately inside the
        // TokeField.
        TokeField tokeField=(TokeField)signUpFields[position];
        tokeField.setYear(newValue);
    }

    @Override
    public void cardMonthEdited(int position, String newValue)
    {
        TokeField tokeField=(TokeField)signUpFields[position];
        tokeField.setMonth(newValue);
    }

    @Override
    public Context getContext()
    {
        return this;
    }
}

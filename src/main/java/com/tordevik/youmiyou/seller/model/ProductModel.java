/*
 * Turns server JSON into product entries that reuse the fields and setters inherited from
 * CartItemModel, either one object at a time or a whole "list" array.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductModel extends CartItemModel implements Serializable{

    private static final long serialVersionUID = 1L;

    private static final String ID="id";
    private static final String NAME="name";
    private static final String AMOUNT="amount";
    private static final String PRICE="price";
    private static final String IMG = "img";

    /**
     * id, name and price use the throwing getters, so a product missing any of them raises
     * JSONException. amount falls back to 0, and img stays unset when it is absent or null.
     */
    public static ProductModel format(JSONObject data) throws JSONException{
        ProductModel model=new ProductModel();
        model.setId(data.getInt(ID));
        model.setName(data.getString(NAME));
        model.setAmount(data.optInt(AMOUNT));
        model.setPrice(data.getDouble(PRICE));
        if(!data.isNull(IMG))
            model.setImg(data.getString(IMG));

        return model;
    }


    /**
     * Any JSONException, whether from the "list" lookup or from format, ends the loop and returns
     * the products parsed before it. For example, a third element without a price gives a list of
     * two.
     */
    public static final List<ProductModel>  formatList(JSONObject jsonObject){
        List<ProductModel> productList=new ArrayList<ProductModel>();
        try {
            JSONArray array=jsonObject.getJSONArray("list");
            if(array.length()>0){
                for(int i=0;i<array.length();i++){
                    ProductModel obj=format(array.getJSONObject(i));
                    productList.add(obj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return productList;
    }


}

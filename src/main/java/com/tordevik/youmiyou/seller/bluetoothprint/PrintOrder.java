/*
 * Turns an order into bytes for a Bluetooth receipt printer and writes them through a
 * BluetoothService. getInstance keeps one shared instance and sends the printer reset on every
 * call; the service from the first call is the one used from then on. Images become print bytes
 * through PrintPic, and text sections are built as ordered maps, formatted by
 * BluetoothPrintFormatUtil and encoded as GBK. textPrint builds similar text but only writes it to
 * the log.
 */
package com.tordevik.youmiyou.seller.bluetoothprint;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tordevik.youmiyou.seller.YoumiyouApplication;
import com.tordevik.youmiyou.seller.model.OrderModel;
import com.tordevik.youmiyou.seller.model.ProductModel;
import com.tordevik.youmiyou.seller.util.DateTimeUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class PrintOrder{


	// 蓝牙服务
    private static BluetoothService mBluetoothService = null;
    
    /**
     * Shared instance; null until the first getInstance call.
     */
    static PrintOrder  printOrder;
    
    public static PrintOrder getInstance(BluetoothService bluetoothService){
	   if(printOrder == null){
		   printOrder = new PrintOrder(bluetoothService);
	   }
       // Runs on every call, not just the first, and always writes to the stored service, which
       // ignores the argument once the instance exists.
       initPrinter();
       return printOrder;
    }

    private PrintOrder(BluetoothService bluetoothService){
        mBluetoothService = bluetoothService;
    }
    
    /**
     * 进行设备初始化（复位）
     */
    private static void initPrinter(){    	
    	mBluetoothService.write(new byte[]{(byte) 0x1B, (byte) 0x40});
    }
    
    
    /**
     * 通过图片名称在assets中找到图片并打印该图片
     * @param name   图片名称
     */
    public void printBitmap (String name){
    	try {	
			BufferedInputStream bis = new BufferedInputStream(YoumiyouApplication.getContext().getAssets().open(name));
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			// Sample size 1 decodes the asset at full size; RGB_565 halves the memory of the
			// default ARGB_8888 format.
			options.inSampleSize = 1;
			options.inPurgeable = true;
			Bitmap bitmap = BitmapFactory.decodeStream(bis, null, options);
			
			byte[] bitmapDtaBuffer = getByteByBitmap(bitmap);
			 
			mBluetoothService.getState();
	        mBluetoothService.write(bitmapDtaBuffer);
	        
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 打印输出图形信息
     */
    public void printBitmap (Bitmap bitmap ){  	
		byte[] bitmapDtaBuffer = getByteByBitmap(bitmap);
		mBluetoothService.write(bitmapDtaBuffer);
	}
    
    /**
     * 将图片转为打印用的byte数组
     * @param bitmap
     * @return
     */
    private byte[] getByteByBitmap(Bitmap bitmap){
    	
    	PrintPic pg = PrintPic.getInstance();
		// The image is drawn into a canvas 500 wide, at x offset 77 and y 0, and the canvas
		// contents become the returned bytes.
		pg.initCanvas(500);
		pg.initPaint();
		pg.drawImage(77, 0, bitmap);
		
		return pg.printDraw();
    	
    }
    
    /**
     * Builds the totals and item list also used by printOrder, without the shop name, the user and
     * shop phones, the address and the order number, and only logs the formatted text; nothing is
     * sent to the printer.
     */
    public void textPrint(OrderModel orderModel){
    	
    	//map 1 数据集
		LinkedHashMap<String, String> leftMsgMap = new LinkedHashMap<String, String>();
		leftMsgMap.put("合计：", orderModel.getPrice_total()+"\n");
		// The amount due is the total minus the coupon, subtracted in decimal. For example, 25 and 5
		// give "20.0\n", and 20.1 and 0.3 give "19.8\n".
		leftMsgMap.put("应收金额：", new BigDecimal(orderModel.getPrice_total().toString()).subtract(new BigDecimal(orderModel.getCoupon_total().toString()))+"\n");
		leftMsgMap.put("优惠券：", "现金券"+orderModel.getCoupon_total()+"元"+"\n");
		// Pay codes 10 and 20 select the two named online methods; any other code gets the
		// cash-on-delivery label.
		switch (orderModel.getPay_by()) {
		case 10:
			leftMsgMap.put("支付方式：", "支付宝"+"\n");
			break;
		case 20:
			leftMsgMap.put("支付方式：", "微信"+"\n");
			break;
		default:
			leftMsgMap.put("支付方式：", "货到付款"+"\n");
			break;
		}
		leftMsgMap.put("客服电话：", "4000000000"+"\n");
		String timeStr = DateTimeUtil.formatUtcTimeFromSeconds(orderModel.getAdd_time(),"yyyy.MM.dd HH:mm");
		leftMsgMap.put("消费日期：",timeStr+"\n");


		
		//map 2 数据集
		LinkedHashMap<String, LinkedList<String>> menuMsgMap = new LinkedHashMap<String, LinkedList<String>>();
		LinkedList<String> menuList = new LinkedList<String>();
		List<ProductModel> list = orderModel.getProducts(); 
		//添加列表title
		menuList.add("商品名称$数量$价格");
		// The header row joins name, amount and price with '$', and item rows are joined the same
		// way so each has the same three fields in the same order.
		menuMsgMap.put("", menuList);
		Log.i("Activity", BluetoothPrintFormatUtil.printMenuMSG(menuMsgMap));
		
		//添加列表项目
		menuList = new LinkedList<String>();
		for(int i=0;i<list.size();i++){
			// Every row but the last ends with a newline, while printOrder ends every row with
			// one.
			if (i<list.size()-1) {
				menuList.add(list.get(i).getName() + "$" + list.get(i).getAmount() + "$"
						+ list.get(i).getPrice() + "\n");
			} else {
				menuList.add(list.get(i).getName() + "$" + list.get(i).getAmount() + "$"
						+ list.get(i).getPrice());
			}
		}
		// Clearing before the put leaves only the item list under the empty key, replacing the
		// header list logged above.
		menuMsgMap.clear();
		menuMsgMap.put("", menuList);
		
		//数据集输出
		Log.i("Activity", BluetoothPrintFormatUtil.printSymmetryMSG(leftMsgMap));
		Log.i("Activity", BluetoothPrintFormatUtil.printMenuMSG(menuMsgMap));
    }
    /**
     * 打印订单
     */
    public void printOrder(OrderModel orderModel){
    	//map 1 数据集
		LinkedHashMap<String, String> leftMsgMap = new LinkedHashMap<String, String>();
		// The receipt goes out as shop name, divider, column header, divider, items, divider,
		// order details, divider; the shop name is a key with an empty value in this one-entry
		// map.
		leftMsgMap.put(YoumiyouApplication.getDealerInfo().getShopName(), "");
		try {
			// Each section is encoded as GBK before writing; an unsupported encoding would skip
			// only that section, and the rest would still print.
			mBluetoothService.write(BluetoothPrintFormatUtil.printSymmetryMSG(leftMsgMap).getBytes("gbk"));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		
		//画分隔线
		try {
			mBluetoothService.write(BluetoothPrintFormatUtil.printDivider().getBytes("gbk"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		//map 2 数据集
		LinkedHashMap<String, LinkedList<String>> menuMsgMap = new LinkedHashMap<String, LinkedList<String>>();
		LinkedList<String> menuList = new LinkedList<String>();
		menuList.clear();
		List<ProductModel> list = orderModel.getProducts(); 
		//添加列表title
		menuList.add("商品名称$数量$价格");
		menuMsgMap.clear();
		menuMsgMap.put("", menuList);
		//打印列表toper
		try {
			mBluetoothService.write(BluetoothPrintFormatUtil.printMenuMSG(menuMsgMap).getBytes("gbk"));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		//画分隔线
		try {
			mBluetoothService.write(BluetoothPrintFormatUtil.printDivider().getBytes("gbk"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		//添加列表项目
		menuList = new LinkedList<String>();
		menuList.clear();
		for(int i=0;i<list.size();i++){
				// Every row, including the last, ends with a newline.
				menuList.add(list.get(i).getName() + "$" + list.get(i).getAmount() + "$"
						+ list.get(i).getPrice() + "\n");
		}
		menuMsgMap.clear();
		menuMsgMap.put("", menuList);
		//打印用户菜单列表
		try {
			mBluetoothService.write(BluetoothPrintFormatUtil.printMenuMSG(menuMsgMap).getBytes("gbk"));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		//画分隔线
		try {
			mBluetoothService.write(BluetoothPrintFormatUtil.printDivider().getBytes("gbk"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		
		//订单参数数据集
		LinkedHashMap<String, String> leftMsgMap1 = new LinkedHashMap<String, String>();
		leftMsgMap1.put("合计：", orderModel.getPrice_total()+"\n");
		// Same decimal subtraction as in textPrint; a null total or coupon makes toString throw a
		// NullPointerException, which stops the receipt after the item list has been sent.
		leftMsgMap1.put("应收金额：", new BigDecimal(orderModel.getPrice_total().toString()).subtract(new BigDecimal(orderModel.getCoupon_total().toString()))+"\n");
		leftMsgMap1.put("优惠券：", "现金券"+orderModel.getCoupon_total()+"元"+"\n");
		switch (orderModel.getPay_by()) {
		case 10:
			leftMsgMap1.put("支付方式：", "支付宝"+"\n");
			break;
		case 20:
			leftMsgMap1.put("支付方式：", "微信"+"\n");
			break;
		default:
			leftMsgMap1.put("支付方式：", "货到付款"+"\n");
			break;
		}
		
		// Phone and address are concatenated as they are, so a null value prints as the text
		// "null".
		leftMsgMap1.put("用户电话：", orderModel.getPhone()+"\n");
		leftMsgMap1.put("送货地址：", orderModel.getAddress()+"\n");
		leftMsgMap1.put("商铺电话：", YoumiyouApplication.getDealerInfo().getPhone()+"\n");
		leftMsgMap1.put("客服电话：", "4000000000"+"\n");
		leftMsgMap1.put("订单号：", orderModel.getNumber()+"\n");
		String timeStr = DateTimeUtil.formatUtcTimeFromSeconds(orderModel.getAdd_time(),"yyyy.MM.dd HH:mm");
		leftMsgMap1.put("消费日期：",timeStr+"\n");
		//打印订单参数
		try {
			mBluetoothService.write(BluetoothPrintFormatUtil.printSymmetryMSG(leftMsgMap1).getBytes("gbk"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// 画分隔线
		try {
			mBluetoothService.write(BluetoothPrintFormatUtil.printDivider().getBytes("gbk"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    }
    
}

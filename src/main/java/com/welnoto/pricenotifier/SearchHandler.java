/*
 * Scrapes product listings from a regional shop site into a list of ItemContent, either from a
 * keyword search or from a wishlist found by e-mail address. setKeyword picks the URL format, user
 * agent and regex set, and resets paging. Each getNextPage call then downloads one page, splits it
 * into item blocks and pulls ASIN, name, image, rating and price from each block. Items already
 * held in AmznDataList are reused rather than parsed again. run fetches one page if more remain,
 * then posts SEARCH_FININSHED to the handler set by setMsgHandler unless requestStop was called
 * during the fetch.
 */
package com.welnoto.pricenotifier;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;

import com.welnoto.webSpider.WebSpider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchHandler implements Runnable{
	
	// the result state
	public static final int SEARCH_SUCCESS  = 0;
	public static final int SEARCH_FAILED   = -1;
	public static final int SEARCH_NO_RESULT= -2;
	private static final String wishImageReg = "There is no image Regex for wishlist--ExampleDev" ;
	private static final String wishItemReg = "<div id=\"item_([\\s\\S]*?)id=\"itemPriorityRow" ;
	private static final String wishItemNameReg = "title=\"([^\"]+)" ;
	private static final String wishAsinReg = "asin=([^\\&]+)" ;
	private static final String wishImageUrlReg = "border=\"0\" src=\"([^\"]+)" ;
	private static final String wishRatingReg = "a-icon-star a-star-([\\d]+)" ;
	private static final String wishCID = "wishlist/([\\S]+)" ;
	/**
	 * The %s gets the URL-encoded e-mail address; getNextPage then looks for wishlist/<cid> in the
	 * fetched URL to build later page links with wishNewPageFormat.
	 */
	private final static String wishListURL = "/gp/registry/search.html/ref=cm_wl_search_wlv?ie=UTF8&type=wishlist&field-name=%s" ;
	private static final String wishNewPageFormat = "/gp/registry/wishlist/%s&page=%s" ;
	
	/**
	 * The first %s is the encoded keyword and the second is the 1-based page number, so the second
	 * page of a search for tea is k=tea&page=2.
	 */
	private final String searchURL = "/gp/aw/s?k=%s&page=%s" ; // page start from 1.
	private String searchformat = searchURL ;

	// get all the data
	private final String searchItemReg = "<li\\s+class=\"sx-table-item\"\\s*>([\\s\\S]*?)<\\s*/li\\s*>" ; 
	private final String searchItemNameReg = "sx-table-detail\\\">[^>]*>(?:<strong>){0,1}([^<]*)" ;
	private final String searchImageReg = "src=\"data:image/jpg;base64,(.*?)\"" ;
	private final String searchAsinReg = "href=\"/gp/aw/d/(.*?)/" ;
	private final String searchImageUrlReg = "<img src=\"(.*?)\"" ;
	private final String searchPriceReg = "a-color-price a-text-bold\">([^<]*)" ;
	private final String searchRatingReg = ">([0-9.]*) out of 5 stars<" ;
	private final String searchAGENT = "Mozilla/5.0 (Linux; Android 4.4; Nexus 7 Build/KOT24) " +
			"AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.105 Safari/537.36" ;
	private final static String wishAGENT = "Mozilla/5.0 (Windows NT 6.3; WOW64) " +
			"AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.101 Safari/537.36" ;
	private String USER_AGENT = searchAGENT ;
	
	private String itemreg = searchItemReg ;
	private String itemnamereg = searchItemNameReg ;
	private String imagereg = searchImageReg ;
	private String asinreg = searchAsinReg ;
	private String imageurlreg = searchImageUrlReg ;
	private String pricereg = searchPriceReg ;
	private String ratingreg = searchRatingReg ;
	
	/**
	 * These are read once, when the instance is built, so a later region change only affects
	 * handlers created after it.
	 */
	private final int region = AmznDataList.INSTANCE.getRegion() ;
	private final String RegionStr = AmznDataList.REGIONS[region] ;
	private final String domain = AmznDataList.DOMAINS[region] ;
	private final String charset = AmznDataList.CHARSET[region] ;
	private final String lastupdateformat = AmznDataList.DATEFORMAT[region] ;
	private String cid = null ;
	
	private int currentpage = 1 ;
	private String keyword = "" ;
	private boolean isAlive ;
	private boolean nextpage = true ;
	
	private Handler msghandler ;
	private final List<ItemContent> resultlist = new ArrayList<ItemContent>() ;
	
	private boolean isWishList = false ;
	
	public SearchHandler(){
		isAlive = true ;
	}
	
	public List<ItemContent> getSearchResult(){
		return resultlist ;
	}
	
	public boolean nextPage(){
		return nextpage ;
	}
	
	// Downloads the current result page and appends its items to the result list.
	public int getNextPage(){
		int state = SEARCH_SUCCESS ;
		final WebSpider WS ;
		String website ;
		// The domain is put in front of the relative path; after the first wishlist page, keyword
		// holds the cid and searchformat is wishNewPageFormat.
		final String weblink = domain + String.format(searchformat, keyword, String.valueOf(currentpage));
		try{
			WS = new WebSpider(weblink) ;
			WS.setUserAgent(USER_AGENT);
			WS.download(charset) ;
			
			website = WS.getWebSource() ;
			// This runs only on the first wishlist page, and the flag is then cleared. If no cid
			// is found, searchformat stays wishListURL and keyword keeps the encoded address.
			if(isWishList){
				// get the cid
				Pattern cidPatt = Pattern.compile(wishCID) ;
				Matcher mat = cidPatt.matcher(WS.getUrlFile()) ;
				if(mat.find()){
					cid = mat.group(1) ;
					keyword = cid ;
					searchformat = wishNewPageFormat ;
				}
				isWishList = false ;
			}
			// get all the tags
			Pattern pattern ;
			List<String> itemstring = new LinkedList<String>() ;
			pattern = Pattern.compile(itemreg) ;
			Matcher m = pattern.matcher(website) ;
			while(m.find()) itemstring.add(m.group(1)) ;
			// An empty page ends paging and returns SEARCH_NO_RESULT without advancing
			// currentpage.
			if(itemstring.isEmpty()){
				nextpage = false ;
				state = SEARCH_NO_RESULT ;
			}else{
				Matcher mat ;
				Pattern asinpatt = Pattern.compile(asinreg) ;
				Pattern namepatt = Pattern.compile(itemnamereg) ;
				Pattern imagepatt = Pattern.compile(imagereg) ;
				Pattern imageurlpatt = Pattern.compile(imageurlreg) ;
				Pattern pricepatt = Pattern.compile(pricereg) ;
				Pattern ratingpatt = Pattern.compile(ratingreg) ;
				// Every new item on this page gets the same timestamp, formatted in the region's
				// date format.
				DateFormat sdf = new SimpleDateFormat(lastupdateformat);
				String lastupdatestr = sdf.format(Calendar.getInstance().getTime()) ;
				for(String item:itemstring){
					mat = asinpatt.matcher(item) ;
					// Blocks with no ASIN match are skipped and never reach the result list.
					if(mat.find()){
						String asin = mat.group(1) ;
						ItemContent itemcontent = AmznDataList.INSTANCE.findItemByASIN(asin) ;
						// A known item is added as it is, flagged as existing and selected, and
						// skips all the parsing below.
						if(itemcontent == null){
							itemcontent = new ItemContent(asin) ;
						}else{
							itemcontent.setExisted(true) ;
							itemcontent.setSelectItem(true) ;
							resultlist.add(itemcontent) ;
							continue ;
						}
						mat = namepatt.matcher(item) ;
						if(mat.find()) {
							String tempName = mat.group(1) ;
							// Names that contain numeric character references such as &#39; are
							// converted before they are stored.
							if(tempName.matches(".*&#\\d+;.*")) {
								tempName = AmznUtils.convertUnicodeStr(tempName);
							}
							itemcontent.setName(tempName);
						}else continue ;
						mat = imagepatt.matcher(item) ;
						// An inline base64 image is used first; otherwise the image URL is
						// downloaded through the same WebSpider. A failed decode or download
						// leaves the item without an image, but it is still added.
						if(mat.find()){
							try {
				        		byte[] decodedString = Base64.decode(mat.group(1), Base64.DEFAULT);
				        	    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
				        	    itemcontent.setImageHanlde(decodedByte) ;
							} catch (Exception e) {
								e.printStackTrace() ;
							}
						}else{
							mat = imageurlpatt.matcher(item) ;
							if(mat.find()){
								try{
									WS.setWebAddress(mat.group(1));
									itemcontent.setImageHanlde(WS.downloadImage());
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						mat = ratingpatt.matcher(item) ;
						if(mat.find()) {
							itemcontent.setRating(Float.valueOf(mat.group(1))) ;
						}
						mat = pricepatt.matcher(item) ;
						boolean gotprice = false ;
						if(mat.find()){
							// A parsed price sets current, low and high to the same value, so a
							// new item starts with a range of zero width.
							String pricestr = AmznDataList.cleanPrice(mat.group(1)) ;
							if(pricestr.length() > 0){
								try{
									float price = Float.valueOf(pricestr) ;
									itemcontent.setCurrPrice(price);
									itemcontent.setLow(price);
									itemcontent.setHigh(price);
									gotprice = true ;
								}catch (Exception e) {e.printStackTrace(); }
							}
						}
						// If the page gave no usable price, AmznDataList.updateOneItemPrice is
						// asked to fill one in.
						if (! gotprice){
							AmznDataList.updateOneItemPrice(itemcontent) ;
						}
						itemcontent.setLastUpdate(lastupdatestr);
						resultlist.add(itemcontent) ;
					}
				}
				// The page counter advances only after a non-empty page, so the next call fetches
				// the following page.
				currentpage++ ;
			}
		
		}catch (Exception e) {
			nextpage = false ;
			state = SEARCH_FAILED ;
		}
		
		return state ;
			
	}
	
	/**
	 * Sets the keyword and resets the paging state and the result list.
	 * An e-mail address switches to wishlist search.
	 * This method does not trigger the real search; call getNextPage
	 * and getSearchResult afterwards.
	 * @param _keyword the search keyword or wishlist e-mail address
	 * @return SEARCH_SUCCESS, or SEARCH_FAILED if the keyword cannot be encoded
	 */
	public int setKeyword(final String _keyword){
		int state = SEARCH_SUCCESS ;
		Pattern emailpatt = Pattern.compile("\\b[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}\\b") ;
		Matcher mat = emailpatt.matcher(_keyword.toUpperCase()) ;
		if(mat.find()){
			isWishList = true ;
			searchformat = wishListURL ;
			USER_AGENT = wishAGENT ;
			itemreg = wishItemReg ;
			itemnamereg = wishItemNameReg ;
			imagereg = wishImageReg ;
			asinreg = wishAsinReg ;
			imageurlreg = wishImageUrlReg ;
			pricereg = searchPriceReg ;
			ratingreg = wishRatingReg ;
		}else{ 
			isWishList = false ;
			searchformat = searchURL ;
			USER_AGENT = searchAGENT ;
			itemreg = searchItemReg ;
			itemnamereg = searchItemNameReg ;
			imagereg = searchImageReg ;
			asinreg = searchAsinReg ;
			imageurlreg = searchImageUrlReg ;
			pricereg = searchPriceReg ;
			ratingreg = searchRatingReg ;
		}
		try {
			// Encoding uses the region charset. On failure the method returns before paging and
			// the result list are reset, so the previous search state stays.
			keyword = URLEncoder.encode(_keyword, charset);
		} catch (UnsupportedEncodingException e) {
			state = SEARCH_FAILED ;
			return state ;
		}
		currentpage = 1 ;
		nextpage = true ;
		resultlist.clear();
		return state ;
	}
	
	/**
	 * set the handler from UI
	 * @param handler
	 */
	public void setMsgHandler(final Handler handler){
		msghandler = handler ;
	}
	
	/**
	 * Resets the search for the new keyword and fetches its first page, returning the state from
	 * getNextPage.
	 */
	public int searchKeyword(final String _keyword){
		setKeyword(_keyword) ;
		return getNextPage() ;
	}
	
	public void requestStop(){
		isAlive = false ;
	}
	
	@Override
	public void run(){
		// isAlive is set back to true here, so a requestStop made before run starts does not
		// suppress the message; only a stop during the fetch does.
		isAlive = true ;
		if(nextpage){
			getNextPage();
		}
		if(isAlive) msghandler.sendEmptyMessage(MainActivity.SEARCH_FININSHED) ;
	}

	
}

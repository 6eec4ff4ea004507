/*
 * Builds a HomePageBean from one JSON object by reading three optional arrays in turn: "focuspic"
 * into focus-picture blocks, "block" into template blocks and "bootimg" into boot-image entries.
 * Each list is built and set on the bean only when its array is present and non-empty; otherwise
 * that property is left as the new bean holds it. parserBlock turns one video object into a
 * HomeSimpleBlock and is shared by the focus-picture loop and the template-block loop.
 */
package com.letv.android.sdk.parser;

import com.letv.android.sdk.bean.HomePageBean;
import com.letv.android.sdk.bean.HomePageBean.Booting;
import com.letv.android.sdk.bean.HomePageBean.HomeBlock;
import com.letv.android.sdk.bean.HomePageBean.HomeSimpleBlock;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageBeanParser extends LetvMobileParser<HomePageBean> {
	@Override
	public HomePageBean parse(JSONObject data) throws Exception {
		HomePageBean homePageBean =  new HomePageBean();
		
        JSONArray arr = getJSONArray(data,"focuspic");
        if(arr!=null && arr.length()>0){
        	ArrayList<HomeSimpleBlock> focusPisc = new ArrayList<HomeSimpleBlock>();
        	JSONObject objs = null;
        	// Null entries are skipped, so the focus list can be shorter than the JSON array.
        	for( int i = 0; i < arr.length(); i++ ){
        		objs = getJSONObject(arr , i );
        		if(objs!=null){
        			HomeSimpleBlock foucsBlock = parserBlock(objs);
                    focusPisc.add(foucsBlock);
        		}
        	}
        	
        	homePageBean.setFocusPics(focusPisc);
        }
        
        JSONArray array = getJSONArray(data,"block");
        if(array !=null && array.length()>0){
        	ArrayList<HomeBlock> blocks = new ArrayList<HomeBlock>();
        	JSONObject object = null;
        	HomeBlock block = null;
            for(int i =0; i < array.length(); i++){
            	object = getJSONObject(array, i);
            	if(object!=null){
	            	block = new HomeBlock();
	            	int template = getInt(object,"template");
	            	JSONArray ay = getJSONArray(object,"video");
	            	int deCount = 0;
	            	// Maps the template number to the exact count of videos it needs: 1 needs 2; 2
	            	// to 5 need 3; 6 and 7 need 1. Any other number leaves deCount at 0, so that
	            	// block never gets a list.
	            	switch (template) {
					case 1:
						deCount = 2;
						break;
					case 2:
					case 3:
					case 4:
					case 5:
						deCount = 3;
						break;
					case 6:
					case 7:
						deCount = 1;
						break;
					default:
						break;
					}
	            	
	            	// The video array must match the expected count exactly. For example, template
	            	// 2 with only two videos gives deCount 3, which is not 2, so the block is
	            	// added with neither template nor list set.
	            	if(deCount>0 && ay!=null && ay.length() == deCount){
	            		ArrayList<HomeSimpleBlock> list = new ArrayList<HomeSimpleBlock>();
	                	JSONObject obj =null;
	                	HomeSimpleBlock simpleBlock = null;
	                	for(int j = 0; j< ay.length(); j++){
	                		obj = getJSONObject(ay,j);
	                		simpleBlock = parserBlock(obj);
	                    	list.add(simpleBlock);
	                	}
	            		block.setTemplate(template);
	            		block.setList(list);
	            	}
	            	// Every non-null entry adds a block, even one that failed the count check, so
	            	// the list keeps one entry per non-null JSON block.
	            	blocks.add(block);
            	}
            }
            homePageBean.setBlocks(blocks);
        }
        
        // The array variable is reused for the boot-image section.
        array = getJSONArray(data,"bootimg");
        if(array !=null && array.length()>0){
        	ArrayList<Booting> bootings = new ArrayList<HomePageBean.Booting>();
        	Booting booting = null;
        	JSONObject object = null;
        	for(int i = 0; i< array.length(); i++){
        		// A Booting is created before the null check and is dropped when the entry is
        		// null.
        		booting = new Booting();
        		object = getJSONObject(array, i);
        		if(object!=null){
        			booting.setName(getString(object, "name"));
        			booting.setPic(getString(object, "pic_1"));
        			booting.setPushpic_endtime(getString(object, "pushpic_endtime"));
        			booting.setPushpic_starttime(getString(object, "pushpic_starttime"));
        			booting.setOrder(getInt(object, "order"));
        			
        			bootings.add(booting);
        		}
        	}
        	homePageBean.setBootings(bootings);
        }
		return homePageBean;
	}

	/**
	 * Copies the numeric and string fields of one video object into a new HomeSimpleBlock. Note
	 * that the "streamUrl" key fills the live URL.
	 */
	private HomeSimpleBlock parserBlock(JSONObject objs) throws JSONException {
		HomeSimpleBlock simpleBlock = new HomeSimpleBlock();
        simpleBlock.setPid(getInt(objs,"pid"));
        simpleBlock.setVid(getInt(objs,"vid"));
        simpleBlock.setNameCn(getString(objs,"nameCn"));
        simpleBlock.setSubTitle(getString(objs,"subTitle"));
        simpleBlock.setCid(getInt(objs,"cid"));
        simpleBlock.setType(getInt(objs,"type"));
        simpleBlock.setAt(getInt(objs,"at"));
        simpleBlock.setEpisode(getInt(objs,"episode"));
        simpleBlock.setNowEpisodes(getInt(objs,"nowEpisodes"));
        simpleBlock.setIsEnd(getInt(objs,"isEnd"));
        simpleBlock.setPlay(getInt(objs,"play"));
        simpleBlock.setJump(getInt(objs,"jump"));
        simpleBlock.setPay(getInt(objs,"pay"));
        simpleBlock.setStamp(getInt(objs,"stamp"));
        simpleBlock.setPic(getString(objs,"pic"));
        simpleBlock.setPic_200_150(getString(objs,"pic_200_150"));
        simpleBlock.setStreamCode(getString(objs, "streamCode"));
        simpleBlock.setWebUrl(getString(objs, "webUrl"));
        simpleBlock.setWebViewUrl(getString(objs, "webViewUrl"));
        simpleBlock.setLiveUrl(getString(objs, "streamUrl"));
		return simpleBlock;
	}
}

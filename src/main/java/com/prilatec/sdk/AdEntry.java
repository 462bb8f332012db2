/*
 * Holds one ad candidate's fields as strings, plus an integer order, an age and two flags, and
 * reorders lists of these candidates. processNewAdList walks a list and finds runs of adjacent
 * entries with equal parsed prices. It hands each run to getPartialSort, which moves one entry
 * with a specific adtype to the front of the run and sorts the rest by their current order. The
 * result is written back into the caller's list and every order is renumbered from 1.
 * CompareFPDesc and CompareOrderAsc supply descending-price and ascending-order comparisons.
 */
package com.prilatec.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings({ "unused", "deprecation" })
public class AdEntry {
	public static final String BANNER_320x50 = "320x50";
	public static final String BANNER_320x100 = "320x100";
	public static final String BANNER_300x250 = "300x250";
	public static String MALE = "m";
	public static String FEMALE = "f";

	// Every string field starts empty rather than null, so getters return non-null values until a
	// setter stores null.
	private String bannerid = "";
	private String campaignid = "";
	private String zoneid = "";
	private String width = "";
	private String height = "";
	private String adcode = "";
	private String pubid = "";
	private String adtype = "";
	private String logurl = "";
	private String advidx = "";
	private String areaidx = "";
	private int order = 0;
	private String price = "";
	private String adid = "";
	private String uuid = "";
	private String region = "";
	private String realzoneid = "";
	private String passback = "";
	private String cuid = "";
	private String publishercode = "";
	private String mediacode = "";
	private String sectioncode = "";
	private String gender = "";
	private int age = -1;
	private String keyword = "";
	private String directNo = "";
	private boolean isPreBanner = false;
	private boolean isCrossCall = false;

	private String bSize = "";

	public AdEntry(String zoneid) {
		this.zoneid = zoneid;
	}

	public String getBannerid() {
		return bannerid;
	}

	public void setBannerid(String bannerid) {
		this.bannerid = bannerid;
	}

	public String getCampaignid() {
		return campaignid;
	}

	public void setCampaignid(String campaignid) {
		this.campaignid = campaignid;
	}

	public String getZoneid() {
		return zoneid;
	}

	public void setZoneid(String zoneid) {
		this.zoneid = zoneid;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getAdcode() {
		return adcode;
	}

	public void setAdcode(String adcode) {
		this.adcode = adcode;
	}

	public String getPubid() {
		return pubid;
	}

	public void setPubid(String pubid) {
		this.pubid = pubid;
	}

	public String getAdtype() {
		return adtype;
	}

	public void setAdtype(String adtype) {
		this.adtype = adtype;
	}

	public String getLogurl() {
		return logurl;
	}

	public void setLogurl(String logurl) {
		this.logurl = logurl;
	}

	public String getAdvidx() {
		return advidx;
	}

	public void setAdvidx(String advidx) {
		this.advidx = advidx;
	}

	public String getAreaidx() {
		return areaidx;
	}

	public void setAreaidx(String areaidx) {
		this.areaidx = areaidx;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getCuid() {
		return cuid;
	}

	public void setCuid(String cuid) {
		this.cuid = cuid;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public String getPublishercode() {
		return publishercode;
	}

	public void setPublishercode(String publishercode) {
		this.publishercode = publishercode;
	}

	public String getMediacode() {
		return mediacode;
	}

	public void setMediacode(String mediacode) {
		this.mediacode = mediacode;
	}

	public String getSectioncode() {
		return sectioncode;
	}

	public void setSectioncode(String sectioncode) {
		this.sectioncode = sectioncode;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getDirectNo() {
		return directNo;
	}

	public void setDirectNo(String directNo) {
		this.directNo = directNo;
	}

	public String getbSize() {
		return bSize;
	}

	public void setbSize(String bSize) {
		this.bSize = bSize;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getRealzoneid() {
		return realzoneid;
	}

	public void setRealzoneid(String realzoneid) {
		this.realzoneid = realzoneid;
	}

	public String getPassback() {
		return passback;
	}

	public void setPassback(String passback) {
		this.passback = passback;
	}

	public boolean isPreBanner() {
		return isPreBanner;
	}

	public void setPreBanner(boolean preBanner) {
		isPreBanner = preBanner;
	}

	public boolean isCrossCall() {
		return isCrossCall;
	}

	public void setCrossCall(boolean crossCall) {
		isCrossCall = crossCall;
	}

	/*
	 	가격을 비교해서 같은 가격이면 순서대로 재배열한다.
	 */
	public static List<AdEntry> processNewAdList(List<AdEntry> provideList) {
		int position = 0;
		double prePrice = -1;
		double curPrice = -1;

		// Works on a copy so that getPartialSort's remove/add calls don't disturb the for-each
		// over provideList, which would otherwise throw ConcurrentModificationException.
		List<AdEntry> newList = new ArrayList<AdEntry>(provideList);

		// idxSt and idxEd bound the current run of equal prices, both inclusive; -1 means no run
		// has started yet.
		int idxSt = -1;
		int idxEd = -1;

		try {
			int length = provideList.size();
			int last_index = length-1;

			for (AdEntry data : provideList) {
				// A price that does not parse throws NumberFormatException, which jumps to the
				// catch before provideList is cleared, so the caller gets its list back in its
				// original order.
				curPrice = Double.parseDouble(data.getPrice());

				if(prePrice == -1) {
					prePrice = curPrice; // 초기 prePrice 설정
				}

				if (prePrice == curPrice) {
					if(idxSt == -1) {
						// 시작 position 저장
						idxSt = position;
					}
					// 종료 position 저장
					idxEd = position;
				}

				// 반복문의 마지막이거나 이전 Price와 다른 값을 만났을때..
				// 이전 price 와 현재 후보 price 가 다를때
				// List 의 마지막 일때..!
				if (prePrice != curPrice || (last_index == position)) {
					// 이전 값이 중복되었던것이 있을때만 처리..!
					if((idxEd - idxSt) > 0){
						// With prices 3, 2, 2, 1: position 1 breaks the run of 3 and opens a run
						// at 1. Position 2 extends that run to idxEd 2. Position 3 breaks it, so
						// range 1..2 is sorted and a new run starts at 3. A one-entry run never
						// reaches this call.
						newList = getPartialSort(newList, idxSt, idxEd);
					}

					// 기존 값 Clear 해주고 분기 된 시점으로 돌려주기..
					idxSt = position;
					idxEd = position;

					// 이전 price 값 최신화..
					prePrice = curPrice;
				}

				// for문 1회전 하고 position 증가..
				position++;
			}

			// The caller's list is refilled in place, so the returned reference is the list that
			// was passed in; an empty input stays empty.
			provideList.clear();
			int i = 1;
			for (AdEntry adEntry : newList) {
				// Orders are renumbered 1..n in the new sequence, replacing the values
				// getPartialSort compared.
				adEntry.setOrder(i);
				provideList.add(adEntry);
				i++;
			}
		}
		catch (Exception e) {
			LogUtil.write_Log("", "Bidmad Sort processNewAdList Exception");
			e.printStackTrace();
		}

		return provideList;
	}


	// AdEntry 부분 정렬..
	private static List<AdEntry> getPartialSort(List<AdEntry> list, int startPos, int endPos) {
		try{
			// Rearranges the inclusive range startPos..endPos of list in place. Matching-adtype
			// entries are pulled aside, the rest go to tmpList, and both are written back over the
			// same slots, so the list size never changes.
			List<AdEntry> tmpList = new ArrayList<AdEntry>();

			int openBiddingPos = -1;
			int nowPos = startPos;
			for(int j = startPos; j <= endPos; j++) {
				AdEntry adEntry = list.get(j);
				// Only the last matching entry in the range goes first; earlier ones are sorted with the rest.
				if(adEntry.getAdtype().equals("e2678be7-2fbf-11ec-8e02-021baddf8c08")) {
					if(openBiddingPos != -1) tmpList.add(list.get(openBiddingPos));
					openBiddingPos = j;
				}
				else tmpList.add(adEntry);
			}

			// With range orders 5 (match), 2, 7 (match), 1: tmpList collects 2, then 5 when 7 is
			// found, then 1. Sorted, that is 1, 2, 5, and the range becomes 7, 1, 2, 5.
			// Collections.sort is stable, so entries with equal orders keep their relative
			// position.
			Collections.sort(tmpList, new CompareOrderAsc());

			if(openBiddingPos != -1) {
				AdEntry adEntry = list.get(openBiddingPos);
				// A remove followed by an add at the same index replaces that slot. The held entry
				// plus tmpList always number endPos - startPos + 1, so the writes stop exactly at
				// endPos.
				list.remove(nowPos);
				list.add(nowPos, adEntry);
				nowPos++;
			}
			for(int j = 0; j < tmpList.size(); j++) {
				AdEntry adEntry = tmpList.get(j);
				list.remove(nowPos);
				list.add(nowPos, adEntry);
				nowPos++;
			}
		}catch(Exception e){
			LogUtil.write_Log("", "Bidmad Sort Exception");
			e.printStackTrace();
		}

		return list;
	}

	// Orders by parsed price, highest first, because tfp2 is compared to tfp1; a price that
	// doesn't parse throws NumberFormatException out of the sort.
	public static class CompareFPDesc implements java.util.Comparator<AdEntry> {
        @Override
        public int compare(AdEntry run1, AdEntry run2) {
            Double tfp1 = Double.parseDouble(run1.getPrice());
            Double tfp2 = Double.parseDouble(run2.getPrice());
            return tfp2.compareTo((double)tfp1);
        }
	}

	// Orders by the order field, lowest first; getPartialSort uses it to keep equal-price entries
	// in their previous order sequence.
	public static class CompareOrderAsc implements java.util.Comparator<AdEntry> {
		@Override
		public int compare(AdEntry run1, AdEntry run2) {
			Integer ord1 = run1.getOrder();
			Integer ord2 = run2.getOrder();
			return ord1.compareTo(ord2);
		}
	}

	@Override
	public String toString() {
		return "AdEntry{" +
				"bannerid='" + bannerid + '\'' +
				", campaignid='" + campaignid + '\'' +
				", zoneid='" + zoneid + '\'' +
				", width='" + width + '\'' +
				", height='" + height + '\'' +
				", adcode='" + adcode + '\'' +
				", pubid='" + pubid + '\'' +
				", adtype='" + adtype + '\'' +
				", logurl='" + logurl + '\'' +
				", advidx='" + advidx + '\'' +
				", areaidx='" + areaidx + '\'' +
				", order=" + order +
				", price='" + price + '\'' +
				", adid='" + adid + '\'' +
				", uuid='" + uuid + '\'' +
				", region='" + region + '\'' +
				", realzoneid='" + realzoneid + '\'' +
				", passback='" + passback + '\'' +
				", cuid='" + cuid + '\'' +
				", publishercode='" + publishercode + '\'' +
				", mediacode='" + mediacode + '\'' +
				", sectioncode='" + sectioncode + '\'' +
				", gender='" + gender + '\'' +
				", age=" + age +
				", keyword='" + keyword + '\'' +
				", directNo='" + directNo + '\'' +
				", isPreBanner=" + isPreBanner +
				", isCrossCall=" + isCrossCall +
				", bSize='" + bSize + '\'' +
				'}';
	}
}

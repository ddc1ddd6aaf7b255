/*
 * Builds the names under which images and their HTTP validator headers are kept in a cache.
 * Downloaded images are named by a hash of their URL, optionally with method and request
 * parameters. The matching "-last-modified" and "-etag" names append a suffix to that hash, so one
 * image's three files share a prefix, and ImageLoader's callback reads, writes and deletes them
 * together. The other methods build fixed path patterns from ids for particular image kinds; all
 * of them are static and keep no state.
 */
package com.bellatro.client.android.imageloader;

import com.bellatro.android.http.HttpMethod;
import com.bellatro.util.Md5Utils;

import java.util.Iterator;
import java.util.Map;

public final class ImageDiskCacheDefined {
	
	/**
	 * 根据URL生成一个Hashkey
	 */
	public static final String getHash(String url, HttpMethod method, Map<String, String> params){
		// Url, method text and each key and value are joined with no separators, so different
		// inputs can give the same string: key "ab" with value "c" matches key "a" with value
		// "bc". The result also follows the map's iteration order, so equal maps of different
		// kinds may hash differently.
		StringBuffer original = new StringBuffer(url);
		if(method!=null)
			original.append(method.toString());
		if(params!=null&&params.size()>0){
			Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<String, String> entry = iterator.next();
				original.append(entry.getKey());
				original.append(entry.getValue());
			}
		}
		// getBytes() with no argument uses the platform default charset.
		return Md5Utils.md5Hex(original.toString().getBytes());
	}
	
	/**
	 * 根据URL生成一个Hashkey
	 */
	public static final String getHash(String url){
		// The one-argument form still appends GET's text, so it never equals a hash built with a
		// null method.
		return getHash(url, HttpMethod.GET, null);
	}

    public static String getImageLastModifiedCacheFileName(String cacheFileName) {
        return cacheFileName + "-last-modified";
    }

    public static String getImageEtagCacheFileName(String cacheFileName) {
        return cacheFileName + "-etag";
    }

    public static String getImageCacheFileName(String url) {
        return getHash(url);
    }
	
	/**
	 * 用户临时圈子里的头像，圈子类型：线性领英
	 * /.icon/linkedin/:linkedInId
	 * 
	 * @param linkedInId
	 */
	public static String getLinkedInUserIconImageCacheFileName(String linkedInId) { 
		return "/.icon/linkedin/" + linkedInId;
	}
	
	/**
	 * 用户临时圈子里的头像，圈子类型：线性微博
	 * /.icon/weibo/:weiboId
	 * 
	 * @param weiboId
	 */
	public static String getWeiboUserIconImageCacheFileName(long weiboId) { 
		return "/.icon/weibo/" + weiboId;
	}
	
	/**
	 * 新闻资讯：行业LOGO文件名
	 * industry/icon/:industryId.png
	 * @param industryId
	 */
	public static String getNewsIndustryIconImageCacheFileName(int industryId) { 
		return "industry/icon/" +industryId + ".png";
	}

    public static String getProductPictureLocalFileCacheFileName(long currentUid, int productId, String imageUrl) {



        // A null imageUrl gives the literal segment "null"; any other url is hashed into one path
        // segment.
        return "/.u/" + currentUid + "/product/" + productId + "/" + (imageUrl != null ? Md5Utils.md5Hex(imageUrl.getBytes()) : "null");
    }
    /**
	 * 用户LOGO存在地址
	 * /.icon/:uid%512/:uid
	 * @param uid
	 */
	public static String getUserIconLocalFileCacheFileName(long uid) {
	    // Spreads icons over 512 directories: uid 1025 gives 1025 % 512 = 1, so "/.icon/1/1025"; a
	    // negative uid gives a negative remainder, such as "-3".
	    long mod512 =uid%512;
		return "/.icon/" + mod512 + "/" + uid ;
	}

    /**
     * 公司LOGO存在地址
     * /.icon/company/:companyId.jpg
     * @param companyId
     */
    public static String getCompanyLOGOIconLocalFileCacheFileName(int companyId) {
        return "/.icon/company/" + companyId + ".jpg";
    }

	
	/**
	 * 名片的本地文件
	 * /.u/:uid/cards/:id.jpg
	 * @param currentUid
	 * @param namecardId
	 */
	public static String getNameCardImageLocalFileCacheFileName(long currentUid,int namecardId) {
		return "/.u/" + currentUid + "/cards/" + namecardId + ".jpg";
	}

	/**
	 *  新闻资讯：文章缩略图本地文件名
	 *  /content/:Id.png
	 * @param mContentId
	 */
	public static String getNewsIndustryTopAticleImageLocalFileCacheFileName(int mContentId) { 
		return "/content/" +mContentId + ".png";
	}

	/**
	 * 新闻资讯：行业站点LOGO文件名
	 * /industry/site/:SiteId.png
	 * @param siteId
	 */
	public static String getNewsIndustrySiteIconLocalFileCacheFileName(int siteId) { 
		return "/industry/site/" +siteId + ".png";
	}

}

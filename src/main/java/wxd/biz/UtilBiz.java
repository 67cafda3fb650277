/*
 * Handles an update package. getLoadData turns the nested "data" object of a JSON reply into a
 * LoadData bean. DownLoadData streams the body at a URL into a named file under the Conet.DirName
 * folder on external storage and reports 0 or 1. The two methods share no state.
 */
package wxd.biz;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import wxd.bean.LoadData;
import wxd.util.Conet;

public class UtilBiz {
	/**
	 * 得到更新包
	 * @param json json字符串
	 * @return 更新包信息。出错返回null
	 */
	public LoadData getLoadData(String json){
		// Starts null, so a JSONException at any step, including a missing "data" object, returns
		// null.
		LoadData loadData = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject object = jsonObject.getJSONObject("data");
			loadData = new LoadData();
			loadData.setGame_id(object.getInt("game_id"));
			loadData.setIsUpdate(object.getInt("updated"));
			loadData.setScreen(URLDecoder.decode(object.getString("screen")));
			loadData.setPath(URLDecoder.decode(object.getString("path")));
			loadData.setCreate_time(object.getInt("create_time"));
			loadData.setVersion(URLDecoder.decode(object.getString("version")));
		} catch (JSONException e) {
			loadData = null;
		}
		return loadData;
}
	/**
	 * 下载
	 * @param path 下载地址
	 * @param fileName 保存的文件名
	 * @return 0:成功, 1:失败
	 */
	
	public  int DownLoadData(String path,String fileName) {
        OutputStream fos = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        // Set only after the output stream closes without error, and this flag alone picks 0 or 1
        // when no exception was caught.
        boolean closed = false;
        try {
            URL url = new URL(path);
            /* 开启连接 */
                conn = (HttpURLConnection) url.openConnection();
                String SDCard = Environment.getExternalStorageDirectory() + "";    //SDCard路径
                String pathName = SDCard + "/" + Conet.DirName;//文件存储目录
                String fileNames=pathName + "/" + fileName;//文件存储路径
                File path1 = new File(pathName);
                if(!path1.exists()){//判断目录是否存在
                	// mkdir creates only the last folder. If it fails, createNewFile below throws
                	// IOException and the method returns 1.
                	path1.mkdir();
                }
                File file = new File(fileNames);
                // Removing any earlier file of that name means the download always starts from an
                // empty file.
                if(file.exists()){//判断存在先删除
                	file.delete();
                }
                    file.createNewFile();
            /* 取得 InputStream */
                is = conn.getInputStream();
            /* 建立文件 */
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len;
                // Copies in chunks of at most 1024 bytes until read returns -1, so a 2500-byte
                // body might arrive as 1024, 1024 and 452 bytes.
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // The finally block still runs before this return, closing whatever streams and
            // connection were opened.
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return 1;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                    closed = true;
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                // Releases the connection whether the copy finished or failed part way.
                conn.disconnect();
            }
        }
        // 文件关闭成功才算下载完成
        return closed ? 0 : 1;
    }
}

/*
 * Plain holder for a video's file path, duration, size, id and title.
 */
package net.bravivan.yilive.chat.domain;

public class VideoEntity {
	  public String filePath; 
	  public int duration;   //视频时长
	  public int size;  //视频文件大小
	  public int ID;   // 视频ID  
	  public String title;
}

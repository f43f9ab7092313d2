/*
 * Pairs a resource's download URL with its file type. Equality and hash use only the URL, so in a
 * hash-based set two models with the same URL but different types count as one.
 */
package ctrip.business.pic.edit.resources;

import java.util.Objects;

public class ResourceModel {

  public ResourceFileType fileType;//资源文件类型
  public String downLoadUrl;//url

  public ResourceModel(ResourceFileType fileType, String downLoadUrl) {
    this.fileType = fileType;
    this.downLoadUrl = downLoadUrl;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ResourceModel that = (ResourceModel) o;
    return Objects.equals(downLoadUrl, that.downLoadUrl);
  }

  @Override
  public int hashCode() {
    return Objects.hash(downLoadUrl);
  }
}

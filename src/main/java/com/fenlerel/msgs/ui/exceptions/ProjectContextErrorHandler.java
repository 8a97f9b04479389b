/*
 * Collects diagnostic artifacts for a crash report from the current project context. These are
 * data, device info, history, logcat output, project and resources, each built as text tagged with
 * an ArtifactType label and file name. With no project context the list comes back empty. A
 * failure in any builder ends collection, but the artifacts already built are still returned.
 */
package com.fenlerel.msgs.ui.exceptions;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenlerel.msgs.editor.classic.Project;
import com.fenlerel.msgs.editor.model.DataManager;
import com.fenlerel.msgs.editor.classic.ProjectContext;
import com.fenlerel.msgs.editor.model.ProjectEncoder;
import com.fenlerel.msgs.editor.classic.ProjectHistory;
import com.fenlerel.msgs.editor.model.ResourceManager;
import com.fenlerel.msgs.exceptions.ErrorArtifact;
import com.fenlerel.msgs.exceptions.ErrorHandler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;


public class ProjectContextErrorHandler extends ErrorHandler {

  public ProjectContextErrorHandler(Context context) {
    super(context);
  }

  @Override
  public List<ErrorArtifact> buildErrorReportArtifacts(Context context) {
    ProjectContext ctx = ProjectContext.get(context);
    List<ErrorArtifact> result = new ArrayList<ErrorArtifact>();
    // One try covers all builders, so the first one that throws drops itself and every later
    // artifact, while the earlier ones stay in the result.
    try{
      if (ctx != null){
        result.add(buildData(ctx.getDataManager()));
        result.add(buildDeviceInfo(context));
        result.add(buildHistory(ctx.getHistory()));
        ErrorArtifact log = buildLog();
        // buildLog reports a failed logcat read by returning null rather than throwing, so only
        // that artifact is skipped.
        if (log != null)
          result.add(log);
        result.add(buildProject(ctx.getProject()));
        result.add(buildResources(ctx.getResourceManager()));
      }

    }catch(Throwable t){
        logger.error(t);
    }
    return result;
  }

  public static ErrorArtifact buildHistory(ProjectHistory ph) throws Throwable {
    return build(ArtifactType.history, ph.encode());
  }

  public static ErrorArtifact buildResources(ResourceManager ctx) throws Throwable {
    return build(ArtifactType.resources, ctx.encode());
  }

  public static ErrorArtifact buildData(DataManager manager) throws Throwable {
    // toString(4) pretty-prints the JSON with four-space indentation so the report file is
    // readable.
    return build(ArtifactType.data, manager.encode().toString(4));
  }

  public static ErrorArtifact buildProject(Project proj) throws Throwable {
    // The project is encoded against new, empty managers rather than the context's own, while data
    // and resources are reported as separate artifacts.
    ProjectEncoder encoder = new ProjectEncoder(proj, new DataManager(), new ResourceManager());
    JSONObject encoded = encoder.encode();
    return build(ArtifactType.project, encoded.toString(4));
  }

  public static ErrorArtifact buildLog() throws Throwable {
    ErrorArtifact artifact = null;
    try {
      // logcat -d dumps the current log buffer and exits, so the read loop below reaches end of
      // stream instead of waiting forever.
      Process process = Runtime.getRuntime().exec("logcat -d");
      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

      StringBuilder log = new StringBuilder();
      String line = "";
      while ((line = bufferedReader.readLine()) != null) {
        log.append(line).append("\n");
      }
      artifact = build(ArtifactType.log, log.toString());
    } catch (Throwable t) {
      t.printStackTrace();
    }

    return artifact;
  }

  private static ErrorArtifact build(ArtifactType type, String string) {
    return new ErrorArtifact(type.getLabel(), type.getFileName(), string);
  }

  /**
   * Constant names are used verbatim as property keys, so renaming a constant changes the key
   * written to the report, for example MODEL=... in device.properties.
   */
  public static enum DeviceInfoNames {
    package_name,
    version_name,
    version_code,
    BOARD,
    BRAND,
    DEVICE,
    FINGERPRINT,
    HOST,
    ID,
    MODEL,
    PRODUCT,
    TAGS,
    TIME,
    TYPE,
    USER,
    version
  }

  /**
   * Builds artifact object for msgs plain device info
   *
   * @param context in which to resolve
   * @return artifact itself
   */
  public static ErrorArtifact buildDeviceInfo(Context context) throws Throwable {

    // getPackageInfo throws if the app's own package is not found; that propagates to
    // buildErrorReportArtifacts and ends collection there.
    final PackageManager pm = context.getPackageManager();
    final PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

    Properties props = new Properties();
    props.put(DeviceInfoNames.version.name(), "1");
    props.put(DeviceInfoNames.package_name.name(), pi.packageName);
    props.put(DeviceInfoNames.version_name.name(), pi.versionName);
    // Properties.store expects String values, so numeric fields such as versionCode and TIME are
    // converted first.
    props.put(DeviceInfoNames.version_code.name(), String.valueOf(pi.versionCode));
    props.put(DeviceInfoNames.BOARD.name(), Build.BOARD);
    props.put(DeviceInfoNames.BRAND.name(), Build.BRAND);
    props.put(DeviceInfoNames.DEVICE.name(), Build.DEVICE);
    props.put(DeviceInfoNames.FINGERPRINT.name(), Build.FINGERPRINT);
    props.put(DeviceInfoNames.HOST.name(), Build.HOST);
    props.put(DeviceInfoNames.ID.name(), Build.ID);
    props.put(DeviceInfoNames.MODEL.name(), Build.MODEL);
    props.put(DeviceInfoNames.PRODUCT.name(), Build.PRODUCT);
    props.put(DeviceInfoNames.TAGS.name(), Build.TAGS);
    props.put(DeviceInfoNames.TIME.name(), String.valueOf(Build.TIME));
    props.put(DeviceInfoNames.TYPE.name(), Build.TYPE);
    props.put(DeviceInfoNames.USER.name(), Build.USER);

    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // A null comment still makes store write a timestamp comment line before the key=value lines.
    props.store(stream, null);

    return build(ArtifactType.device, new String(stream.toByteArray()));
  }
}

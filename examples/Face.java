package examples;

import com.baidu.idl.main.facesdk.FaceAuth;
import com.baidu.idl.main.facesdk.FaceSearch;
import com.baidu.idl.main.facesdk.model.BDFaceSDKCommon;

import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * com.baidu face search: FaceSearch enrols ids 1 and 2 from two feature files (512 bytes: 128
 * little-endian floats), counts, searches and compares with the first, deletes id 1, clears; then
 * FaceAuth's online activation of KEY. No face engine loads here (its licence is refused), so
 * search finds nothing and compare gives -1.
 * Args: [FILE1 FILE2 [KEY]], default two features at 10 and 60 degrees and key FACE-KEY-0001.
 */
public class Face {
    public static void main(String[] args) throws Exception {
        byte[] one = args.length > 1 ? Files.readAllBytes(Paths.get(args[0])) : feature(10);
        byte[] two = args.length > 1 ? Files.readAllBytes(Paths.get(args[1])) : feature(60);
        FaceSearch search = new FaceSearch();
        System.out.println("push id 1: " + search.pushPersonById(1, one) + ", push id 2: " + search.pushPersonById(2, two));
        System.out.println("size: " + search.getSize());
        BDFaceSDKCommon.FeatureType live = BDFaceSDKCommon.FeatureType.BDFACE_FEATURE_TYPE_LIVE_PHOTO;
        System.out.println("search with id 1's feature: " + search.search(live, 1, one, true));
        System.out.println("compare 1 with 2: " + search.compare(live, one, two, true));
        System.out.println("delete id 1: " + search.delPersonById(1) + ", size: " + search.getSize());
        System.out.println("clear: " + search.featureClear() + ", size: " + search.getSize());
        new FaceAuth().initLicenseOnLine(RuntimeEnvironment.getApplication(), args.length > 2 ? args[2] : "FACE-KEY-0001",
                (code, response) -> System.out.println("activation: " + code + " " + response));
    }

    private static byte[] feature(double degrees) {
        ByteBuffer b = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        b.putFloat(0, (float) Math.cos(Math.toRadians(degrees))).putFloat(4, (float) Math.sin(Math.toRadians(degrees)));
        return b.array();
    }
}

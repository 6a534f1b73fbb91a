/*
 * Opens the model named by the intent and shows the result in a ModelSurfaceView. The loader comes
 * from the explicit type if one is given, otherwise from the path's extension. Any failure along
 * the way, from a malformed uri to an empty mesh, is logged and toasted and ends the activity
 * before the optional immersive step.
 */
package com.norrarel.viewer3d.activities;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.norrarel.engine3dviewer.model.Object3DData;
import com.norrarel.engine3dviewer.services.collada.ColladaLoader;
import com.norrarel.engine3dviewer.services.gltf.GltfLoader;
import com.norrarel.engine3dviewer.services.stl.STLLoader;
import com.norrarel.engine3dviewer.services.wavefront.WavefrontLoader;
import com.norrarel.engine3dviewer.util.android.ContentUtils;
import com.norrarel.engine3dviewer.view.ModelSurfaceView;

import java.io.IOException;
import java.net.URI;

/**
 * Shows one model. "uri" is opened as a java.net.URI; "type" (0 OBJ, 1 STL, 2 Collada, 3 glTF)
 * comes from the import flow only, otherwise the uri's extension tells. "immersiveMode" "true"
 * hides the system bars.
 */
public class ModelViewActivity extends AppCompatActivity {

    private static final String TAG = "ModelViewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model's related files are read through this activity.
        ContentUtils.setThreadActivity(this);
        try {
            // A missing or malformed uri extra makes the URI constructor throw, and that lands in
            // the catch below like any loader error.
            URI uri = new URI(getIntent().getStringExtra("uri"));
            String type = getIntent().getStringExtra("type");
            String path = uri.getPath();
            // An explicit type wins over the extension, and a type that is not a number throws
            // NumberFormatException, which is also caught. Example: no type and the path
            // /models/cube.obj give typeOf 0, so the Wavefront loader is used.
            Object3DData model = load(type != null ? Integer.parseInt(type) : typeOf(path), uri);
            if (model.getTriangles().isEmpty())
                throw new IOException("No triangles found");
            // The title is the last path segment, so /data/x/room.obj becomes room.obj.
            setTitle(path.substring(path.lastIndexOf('/') + 1));
            setContentView(new ModelSurfaceView(this, model));
        } catch (Exception e) {
            Log.e(TAG, "Cannot load the model", e);
            Toast.makeText(this, "Cannot load the model: " + e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
            // Returning here keeps a finishing activity from touching its window insets.
            return;
        }
        if ("true".equals(getIntent().getStringExtra("immersiveMode"))) {
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.systemBars());
        }
    }

    /**
     * Matching is case-insensitive, so CHAIR.OBJ counts as .obj. Any other extension, .glb
     * included, gives -1, which load turns into an error.
     */
    private static int typeOf(String path) {
        String name = path.toLowerCase();
        if (name.endsWith(".obj")) return 0;
        if (name.endsWith(".stl")) return 1;
        if (name.endsWith(".dae")) return 2;
        if (name.endsWith(".gltf")) return 3;
        return -1;
    }

    /**
     * These type numbers must match the ones the import flow writes into the type extra.
     */
    private static Object3DData load(int type, URI uri) throws IOException {
        switch (type) {
            case 0:
                return WavefrontLoader.load(uri);
            case 1:
                return STLLoader.load(uri);
            case 2:
                return ColladaLoader.load(uri);
            case 3:
                return GltfLoader.load(uri);
            default:
                throw new IOException("Unknown model type");
        }
    }
}

// Stand-in for the framework (which cannot be had here), written from this project's calls.
package com.midadex.framework.standalone;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.factory.GraphContainer;
import com.midadex.framework.vertex.factory.VertexFactory;
import com.midadex.framework.vertex.factory.VertexPersistence;
import com.midadex.framework.vertex.persistence.rdf.VertexLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part: runs one task on one file.
 * <pre>java -jar target/pl1-tasks.jar TASK-CLASS SOURCE TARGET [name=value ...]</pre>
 */
public class TaskRunner {

	public static void main(String[] args) {
		if (args.length < 3) {
			System.err.println("usage: TASK-CLASS SOURCE TARGET [name=value ...]");
			System.exit(2);
		}
		try {
			System.out.println(run(args));
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	public static TaskStatus run(String... args) throws Exception {
		Map<String, String> parameters = new HashMap<String, String>();
		for (int i = 3; i < args.length; i++) {
			parameters.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		}
		FileAdapterInput source = new FileAdapterInput(new File(args[1]), parameters);
		FileAdapterOutput target = new FileAdapterOutput(new File(args[2]), parameters);

		// the field graph is shared from run to run through its RDF file
		String fieldPath = parameters.get("vertex-field");
		Graph field = null;
		if (fieldPath != null) {
			field = VertexFactory.getInstance().createGraph(VertexPersistence.EXTENDED_MEMORY_BASED_VERTEX, fieldPath);
			if (new File(fieldPath).isFile()) {
				try (InputStream in = new FileInputStream(fieldPath)) {
					new VertexLoader(field).loadContent(in);
				}
			}
			GraphContainer.getInstance().addGraph(field);
		}

		IFrameworkGraphene task = (IFrameworkGraphene) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		TaskStatus status;
		try {
			status = task.execute(source, target, new IEnvironment() { });
		} finally {
			target.close();
		}
		if (field != null) {
			try (PrintWriter out = new PrintWriter(new File(fieldPath), StandardCharsets.UTF_8)) {
				field.toRDF(out);
			}
		}
		return status;
	}
}

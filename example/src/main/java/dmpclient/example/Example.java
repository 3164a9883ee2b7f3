/*
 * Runs the offline workspace end to end from main, printing each step. The sample folder is first
 * copied into the work folder, then a FileClientWorkspaceProvider on the work folder prints each
 * catalog level with its nodes. The plan is opened by id, its first top-level topic is taken as
 * the title field, changed and saved under the plan's id. A second provider on the same folder
 * then opens the plan again, so the printed title comes from the saved file.
 */
package dmpclient.example;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.priledor.dmp.beans.DataManagementPlanBean;
import org.priledor.dmp.beans.FieldBean;
import org.priledor.dmp.beans.field.value.StringValueBean;
import org.priledor.dmp.store.impl.FileClientWorkspaceProvider;
import org.priledor.store.ClientWorkspace;
import org.priledor.store.catalog.ClientWorkspaceCatalog;
import org.priledor.store.catalog.ClientWorkspaceNode;
import org.priledor.store.catalog.impl.ClientWorkspaceXmlLevel;

/**
 * Copies the sample workspace to a work folder, lists its catalog, opens the sample plan, changes
 * its title, saves it, and reads it back from the files.
 * <p>
 * Arguments: the sample workspace folder (default {@code workspace}) and the work folder (default
 * {@code target/example-workspace}); the work folder is emptied first, the sample is never changed.
 */
public class Example {

	/**
	 * Id of the plan opened, edited and reopened; the sample workspace must contain it.
	 */
	private static final String PLAN = "urn:dmp:plan:sample";

	public static void main(String[] args) throws Exception {
		// Without arguments both folders are relative to the working directory.
		Path sample = Paths.get(args.length > 0 ? args[0] : "workspace");
		Path folder = Paths.get(args.length > 1 ? args[1] : "target/example-workspace");
		copy(sample, folder);
		System.out.println("Work folder: " + folder);

		FileClientWorkspaceProvider provider = new FileClientWorkspaceProvider(folder.toString());
		for (ClientWorkspaceCatalog level : provider.getCatalog().getLevels()) {
			System.out.println("Level " + ((ClientWorkspaceXmlLevel) level).getContextId() + ":");
			for (ClientWorkspaceNode node : level.getNodes()) {
				System.out.println("  " + node.getId() + "  " + node.getName().getTexts()[0].getValue());
			}
		}

		ClientWorkspace workspace = provider.getDefaultWorkspace();
		DataManagementPlanBean plan = workspace.getBean(DataManagementPlanBean.class, PLAN);
		FieldBean<StringValueBean> title = titleOf(plan);
		// The topic count is of top-level topics only; topics inside headings are not counted.
		System.out.println("Plan " + plan.getName().getBean("en").getValue() + ", made after "
				+ plan.getDefinition().getName().getBean("en").getValue() + ", has " + plan.getTopics().toArray().length + " topics");
		System.out.println(title.getDefinition().getName().getBean("en").getValue() + ": " + title.getValue().getValue());

		title.getValue().setValue("Soil samples 2025");
		workspace.save(PLAN);
		System.out.println("Saved " + folder.resolve("offline_local/workspace/plans/sample"));

		// A fresh provider, so the plan is not taken from the first workspace's beans.
		ClientWorkspace reopened = new FileClientWorkspaceProvider(folder.toString()).getDefaultWorkspace();
		System.out.println("Reopened, title: " + titleOf(reopened.getBean(DataManagementPlanBean.class, PLAN)).getValue().getValue());
	}

	@SuppressWarnings("unchecked")
	private static FieldBean<StringValueBean> titleOf(DataManagementPlanBean plan) {
		// The first top-level topic is assumed to be a string field; the unchecked cast throws
		// only when its value is used as a StringValueBean.
		return (FieldBean<StringValueBean>) plan.getTopics().toArray()[0];
	}

	private static void copy(Path from, Path to) throws IOException {
		if (Files.exists(to)) {
			try (Stream<Path> old = Files.walk(to)) {
				// Reverse path order puts each entry before its parent folder, so folders are
				// already empty when File.delete reaches them.
				old.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		try (Stream<Path> files = Files.walk(from)) {
			// Files.walk lists a folder before its contents, and the first entry is the sample
			// folder itself, whose empty relative path resolves to the work folder; copying a
			// folder creates it empty, so every parent exists before its files are copied.
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, to.resolve(from.relativize(file).toString()));
			}
		}
	}
}

package config.loader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.util.FileUtils;

/**
 * Ant task that copies brazil-config resources into the directory given
 * by the {@code dir} attribute.
 *
 * <p>The task copies the supplied {@link FileSet}s and, by default, the
 * brazil-config directory of every package known to the project.
 */
public class BrazilConfigTask extends Task {
    private static final FileUtils copier = new FileUtils() {};

    private final ArrayList fileSets = new ArrayList();
    private File destDir;
    private boolean useDefaults = true;
    private boolean explicitSets = false;

    /**
     * Sets the destination directory for staged config resources.
     *
     * @param dir
     *            the destination directory
     */
    public void setDir(File dir) {
        destDir = dir.getAbsoluteFile();
    }

    /**
     * Controls whether every package's brazil-config directory is added.
     *
     * @param defaults
     *            {@code true} to add all packages' brazil-config directories
     *            when the task executes
     */
    public void setDefaults(boolean defaults) {
        explicitSets = true;
        this.useDefaults = defaults;
    }

    /**
     * Adds an explicit source file set to stage.
     *
     * @param fs
     *            the file set to add
     */
    public void addFileSet(FileSet fs) {
        if (!explicitSets) {
            // Explicit files sets will default to false
            setDefaults(false);
        }
        fileSets.add(fs);
    }

    /**
     * Registers a package whose brazil-config files should be staged.
     *
     * @param fs
     *            the package specification
     * @throws BuildException
     *             when the package directory cannot be found
     */
    public void addPackage(PackageSpec fs) {
        FileSet packageFs = new FileSet();
        packageFs.setProject(getProject());
        String key = "brazil.package." + fs.name + "-";
        String value = null;
        Project p = getProject();
        for (Iterator i = p.getProperties().entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            String name = (String) entry.getKey();
            if (name.startsWith(key) && name.endsWith(".base.dir")) {
                value = (String) entry.getValue();
                break;
            }
        }

        if (value == null) {
            throw new BuildException("Could not find package " + fs.name);
        }
        File configDir = new File(value, "brazil-config");
        if (!configDir.exists()) {
            System.err.println("Could not find brazil-config in package "
                    + fs.name + " @ " + configDir);
            return;
        }
        packageFs.setDir(configDir.getParentFile());
        packageFs.setIncludes("brazil-config/**");
        addFileSet(packageFs);
    }

    /**
     * Adds every available brazil-config package visible to the project.
     */
    private void addAllPackages() {
        boolean found = false;
        Project p = getProject();
        for (Iterator i = p.getProperties().entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            String name = (String) entry.getKey();
            if (name.startsWith("brazil.package.") && name.endsWith(".base.dir")) {
                File configDir = new File((String) entry.getValue(), "brazil-config");
                if (!configDir.isDirectory()) continue;
                FileSet packageFs = new FileSet();
                packageFs.setProject(getProject());
                packageFs.setDir(configDir.getParentFile());
                packageFs.setIncludes("brazil-config/**");
                addFileSet(packageFs);
                found = true;
            }
        }
        if (!found) {
            System.err.println("No brazil-config was found in dependencies");
        }
    }

    /**
     * Copies all staged brazil-config files to the destination directory.
     *
     * @throws BuildException
     *             when the task cannot resolve or copy its inputs
     */
    public void execute() throws BuildException {
        if (useDefaults) {
            addAllPackages();
        }

        if (destDir == null) {
            throw new BuildException("dir attribute required");
        }
        if (fileSets.size() == 0) {
            throw new BuildException("brazil-config source required");
        }
        destDir.mkdirs();
        Project p = getProject();
        for (FileSet fs : (ArrayList<FileSet>) fileSets) {
            DirectoryScanner scanner = fs.getDirectoryScanner(p);
            String[] includedFiles = scanner.getIncludedFiles();
            int i = 0;
            while (includedFiles != null && i < includedFiles.length) {
                File from = new File(scanner.getBasedir(), includedFiles[i]);
                File to = new File(destDir, includedFiles[i]);
                to.getParentFile().mkdirs();
                try {
                    copier.copyFile(from, to);
                } catch (IOException ex) {
                    throw new BuildException(ex);
                }
                i++;
            }
        }
    }

    /**
     * Package coordinate used by {@link BrazilConfigTask#addPackage(PackageSpec)}.
     */
    public static class PackageSpec {
        private String name;

        public void setName(String n) {
            name = n;
        }
    }
}

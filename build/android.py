#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for here (see ../shared/BUILD.md):
unpack the AARs' classes, fix their res for Debian's aapt, make R and the resource apk,
write Robolectric's test_config.properties, then compile Kotlin (with the android-extensions
and parcelize plugins) and Java together into target/classes.
Usage: android.py <target dir> <app package> <comma-separated excludes under src/main/java>"""
import fnmatch, glob, hashlib, os, re, shutil, subprocess, sys, zipfile

target, package, excludes = sys.argv[1], sys.argv[2], [e.strip() for e in sys.argv[3].split(",") if e.strip()]
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
classes = os.path.join(target, "classes")
TEST_AARS = {"monitor", "espresso-idling-resource"}
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def fix_res(res, fixed):
    """Copies an AAR's res with the three textual fixes Debian's older aapt needs."""
    shutil.rmtree(fixed, ignore_errors=True)
    shutil.copytree(res, fixed)
    for path in glob.glob(os.path.join(fixed, "*", "*.xml")):
        kind = os.path.basename(os.path.dirname(path))
        text = original = open(path, encoding="utf-8").read()
        if kind.startswith("values"):
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'(<attr[^>]*name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
            text = re.sub(r'(<attr)\s+format="[^"]*"(\s+name="android:[^"]+")', r"\1\2", text)
        elif kind.startswith("layout"):
            text = text.replace('"@id/', '"@+id/')
        if text != original:
            open(path, "w", encoding="utf-8").write(text)


def unpack_aars():
    packages, res_dirs = [], []
    for path in sorted(open(os.path.join(target, "aar-classpath.txt")).read().strip().split(os.pathsep)):
        name = os.path.basename(os.path.dirname(os.path.dirname(path)))
        aar = os.path.join(target, "aar", name)
        fresh = not os.path.isdir(aar)
        # The AAR's classes and fixed res are made once, when it is unpacked.
        if fresh:
            with zipfile.ZipFile(path) as z:
                z.extractall(aar)
            out = os.path.join(target, "test-aar-classes" if name in TEST_AARS else "aar-classes")
            for jar in [os.path.join(aar, "classes.jar")] + glob.glob(os.path.join(aar, "libs", "*.jar")):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(out, [n for n in z.namelist() if not n.startswith("META-INF/")])
        if name in TEST_AARS or not os.path.isdir(os.path.join(aar, "res")):
            continue
        manifest = open(os.path.join(aar, "AndroidManifest.xml"), encoding="utf-8").read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        fixed = os.path.join(target, "aar-res", name)
        if fresh:
            fix_res(os.path.join(aar, "res"), fixed)
        res_dirs.append(fixed)
    return packages, res_dirs


def aapt(packages, res_dirs):
    gen = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "-J", gen, "-M", os.path.join(root, "src/main/AndroidManifest.xml"),
           "-S", os.path.join(root, "src/main/res")]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["--auto-add-overlay", "--extra-packages", ":".join(packages), "-I", FRAMEWORK,
            "-F", os.path.join(target, "app.ap_")]
    subprocess.run(cmd, check=True)
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n" % (
            os.path.join(root, "src/main/AndroidManifest.xml"), os.path.join(target, "app.ap_"), package))
    return gen


def sources(gen):
    files = []
    main = os.path.join(root, "src/main/java")
    for base in (main, os.path.join(root, "stubs"), gen):
        for d, _, names in os.walk(base):
            for n in names:
                path = os.path.join(d, n)
                rel = os.path.relpath(path, main)
                if base == main and any(fnmatch.fnmatch(rel, e.replace("**", "*")) for e in excludes):
                    continue
                files.append(path)
    return files


def compile_all(files):
    res = os.path.join(root, "src/main/res")
    # R is written anew on every build, so it counts through the res and manifest it is made from.
    gen = os.path.join(target, "generated-sources")
    inputs = [f for f in files if not f.startswith(gen)] + [os.path.join(d, n) for d, _, ns in os.walk(res) for n in ns]
    inputs.append(os.path.join(root, "src/main/AndroidManifest.xml"))
    digest = hashlib.sha1("\n".join("%s %s" % (p, os.path.getmtime(p)) for p in sorted(inputs)).encode()).hexdigest()
    stamp = os.path.join(target, "compile.stamp")
    if os.path.exists(stamp) and open(stamp).read() == digest:
        return
    kotlinc = os.path.join(target, "kotlinc")
    tools = [j for j in glob.glob(os.path.join(kotlinc, "*.jar")) if "plugin" not in j]
    # kotlinc leaves its output folder off the classpath, so the AARs' classes stay in a folder
    # of their own and are copied beside the app's afterwards (an APK holds them all together).
    aar_classes = os.path.join(target, "aar-classes")
    cp = open(os.path.join(target, "compile-classpath.txt")).read().strip().split(os.pathsep) + [aar_classes]
    src = [f for f in files if f.endswith((".kt", ".java"))]
    if not any(f.endswith(".kt") for f in src):
        src = []
    args = os.path.join(target, "kotlinc.args")
    with open(args, "w") as f:
        f.write("\n".join(['-Xskip-metadata-version-check', '-no-stdlib', '-no-reflect', '-jvm-target', '11',
                           '-nowarn', '-Xnullability-annotations=@android.annotation:warn',
                           '-cp', os.pathsep.join(cp),
                           '-Xplugin=' + os.path.join(kotlinc, "android-extensions-plugin.jar"),
                           '-Xplugin=' + os.path.join(kotlinc, "parcelize-plugin.jar"),
                           '-P', 'plugin:org.jetbrains.kotlin.android:package=' + package,
                           '-P', 'plugin:org.jetbrains.kotlin.android:variant=main;' + res,
                           '-d', classes] + src))
    if src:
        subprocess.run(["java", "-Xmx2g", "-cp", os.pathsep.join(tools),
                        "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "@" + args], check=True)
    java = [f for f in files if f.endswith(".java")]
    with open(os.path.join(target, "javac.args"), "w") as f:
        f.write("\n".join(['-encoding', 'UTF-8', '-nowarn', '-proc:none', '--release', '11',
                           '-cp', os.pathsep.join(cp + [classes]), '-d', classes] + java))
    subprocess.run(["javac", "@" + os.path.join(target, "javac.args")], check=True)
    for f in files:
        if not f.endswith((".kt", ".java")) and f.startswith(os.path.join(root, "stubs")):
            dest = os.path.join(classes, os.path.relpath(f, os.path.join(root, "stubs")))
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            shutil.copy(f, dest)
    shutil.copytree(aar_classes, classes, dirs_exist_ok=True)
    open(stamp, "w").write(digest)


os.makedirs(classes, exist_ok=True)
packages, res_dirs = unpack_aars()
compile_all(sources(aapt(packages, res_dirs)))

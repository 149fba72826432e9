#!/usr/bin/env python3
"""Called by the pom (initialize): fetches the libraries of libs.txt, unzips their classes into
target/classes (target/test-classes for the test ones), and builds with aapt2 the resource apk, the
merged manifest and the R classes that Robolectric and the code use. Writes only under target/."""
import glob, io, os, re, subprocess, zipfile
import xml.etree.ElementTree as ET

T = "target"
A = "{http://schemas.android.com/apk/res/android}name"
libs = [(g, a, v, t, *test) for g, arts, v, t, *test in (l.split(":") for l in open("libs.txt").read().split("\n")
                                                          if l and not l.startswith("#")) for a in arts.split()]
deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
               f"<type>{t}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
               "</exclusion></exclusions></dependency>" for g, a, v, t, *_ in libs)
os.makedirs(f"{T}/flat", exist_ok=True)
if not os.path.exists(f"{T}/libs"):
    open(f"{T}/libs-pom.xml", "w").write(
        "<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>libs</artifactId>"
        f"<version>1</version><dependencies>{deps}</dependencies></project>")
    subprocess.run(["mvn", "-q", "-B", "-f", f"{T}/libs-pom.xml", "dependency:copy-dependencies",
                    "-DoutputDirectory=libs", "-Dmdep.stripVersion=true", "-Dmdep.prependGroupId=true"], check=True)
    for g, a, v, t, *test in libs:
        z = zipfile.ZipFile(f"{T}/libs/{g}.{a}.{t}")
        dest = f"{T}/test-classes" if test else f"{T}/classes"
        jars = [z] if t == "jar" else [zipfile.ZipFile(io.BytesIO(z.read(n))) for n in z.namelist()
                                       if n == "classes.jar" or re.fullmatch(r"libs/.*\.jar", n)]
        for j in jars:
            j.extractall(dest, [n for n in j.namelist() if n != "META-INF/MANIFEST.MF"])
        if t == "aar":
            z.extractall(f"{T}/aar/{g}.{a}", [n for n in z.namelist() if n.startswith("res/") or
                                         n in ("AndroidManifest.xml", "R.txt")])

# Manifest: the app's, with the <application> children of every library (same-named ones merged).
ET.register_namespace("android", A[1:-5])
app = ET.parse("src/main/AndroidManifest.xml")
application = app.find("application")
known = {c.get(A): c for c in application}
flats, packages = [], []
for d in sorted(glob.glob(f"{T}/aar/*")):
    text = open(f"{d}/AndroidManifest.xml").read().replace("${applicationId}", "com.obrodor")
    lib = ET.fromstring(text)
    for c in lib.findall("application/*"):
        if c.get(A) in known:
            known[c.get(A)].extend(c)
        else:
            known[c.get(A)] = c
            application.append(c)
    if os.path.isdir(f"{d}/res") or os.path.getsize(f"{d}/R.txt"):
        packages.append(lib.get("package"))
    if os.path.isdir(f"{d}/res"):
        for f in glob.glob(f"{d}/res/values/values.xml"):  # API 29's framework has no android:lStar
            text = open(f).read().replace('<attr name="android:lStar"/>', "")
            open(f, "w").write(text)
        flats.append(f"{T}/flat/{os.path.basename(d)}.zip")
        subprocess.run(["aapt2", "compile", "--dir", f"{d}/res", "-o", flats[-1]], check=True)
for e in application.iter():
    for k in [k for k in e.attrib if k.startswith("{http://schemas.android.com/tools}")]:
        del e.attrib[k]
app.write(f"{T}/AndroidManifest.xml")
subprocess.run(["aapt2", "compile", "--dir", "src/main/res", "-o", f"{T}/app.zip"], check=True)
link = ["aapt2", "link", "-I", "/usr/share/android-framework-res/framework-res.apk", "--manifest",
        f"{T}/AndroidManifest.xml", "-o", f"{T}/res.apk", "--auto-add-overlay", "--java", f"{T}/r",
        "--custom-package", "com.obrodor", "--extra-packages", ":".join(packages)]
for f in flats + [f"{T}/app.zip"]:
    link += ["-R", f]
subprocess.run(link, check=True)
os.makedirs(f"{T}/test-classes/com/android/tools", exist_ok=True)
here = os.path.abspath(T)
open(f"{T}/test-classes/com/android/tools/test_config.properties", "w").write(
    f"android_merged_manifest={here}/AndroidManifest.xml\nandroid_resource_apk={here}/res.apk\n"
    "android_custom_package=com.obrodor\n")

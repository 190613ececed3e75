// android-prepare.groovy: run by gmavenplus in the `initialize` phase (it binds project, session, log).
// Does what the Android Gradle plugin would do, as far as compiling and Robolectric need it:
//  1. unpack every resolved AAR; put its classes.jar and libs/*.jar on all class paths (as jar artifacts)
//  2. merge the libraries' <activity> entries into a copy of AndroidManifest.xml
//  3. aapt2 compile (AAR res + src/main/res) and link -> target/android/resources.ap_, pinning the ids of a
//     hand-written R.java (aapt2 --stable-ids) and failing if res/ cannot reproduce them
//  4. write each library's R class (symbols from its R.txt, ids as linked)
//  5. write com/android/tools/test_config.properties so Robolectric loads that apk
// Pom properties used: android.package, android.rJava (optional), android.rJava.strict (default true),
// aapt2 (command, default aapt2). Links against Debian's /usr/share/android-framework-res/framework-res.apk.
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.manager.ArtifactHandlerManager
import org.apache.maven.artifact.versioning.VersionRange
import org.apache.maven.model.Resource

long t0 = System.currentTimeMillis()
def props = project.properties
File base = project.basedir
File target = new File(project.build.directory)
File work = new File(target, 'android')
work.mkdirs()
String appPackage = props['android.package']
String aapt2 = props['aapt2'] ?: 'aapt2'
String ANDROID_NS = 'http://schemas.android.com/apk/res/android'
def SYMBOL = ~/^(int(?:\[\])?) (\w+) (\w+) (.*)$/          // a line of R.txt

def run = { List cmd ->
    Process p
    try {
        p = new ProcessBuilder(cmd*.toString()).redirectErrorStream(true).start()
    } catch (IOException e) {
        throw new IllegalStateException("cannot run ${cmd[0]}: install Debian's aapt package (apt-get install -y aapt)", e)
    }
    String out = p.inputStream.getText('UTF-8')
    int rc = p.waitFor()
    if (rc != 0) throw new IllegalStateException("exit ${rc}: ${cmd.join(' ')}\n${out}")
    out
}
def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            File out = new File(dest, e.name)
            if (!out.canonicalPath.startsWith(dest.canonicalPath + File.separator)) return
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { os -> os << z.getInputStream(e) }
        }
    }
}

// ---- 1. AAR classes onto the class paths ---------------------------------------------------------------
// Maven recomputes project.getArtifacts() from resolvedArtifacts before every mojo: extend that set, and the
// kotlin/kapt/javac/surefire class paths all see the extra jars.
Set resolved = project.@resolvedArtifacts
def jarHandler = session.container.lookup(ArtifactHandlerManager).getArtifactHandler('jar')
def libs = []
def added = []
resolved.findAll { it.type == 'aar' && it.file?.isFile() }.each { a ->
    File dir = new File(work, "aar/${a.groupId}/${a.artifactId}-${a.baseVersion}")
    File stamp = new File(dir, '.stamp')
    String id = "${a.file.absolutePath}:${a.file.length()}:${a.file.lastModified()}"
    if (!stamp.isFile() || stamp.text != id) {
        dir.deleteDir(); dir.mkdirs(); unzip(a.file, dir); stamp.text = id
    }
    def jars = [new File(dir, 'classes.jar')]
    jars.addAll(((new File(dir, 'libs').listFiles() ?: []) as List).findAll { it.name.endsWith('.jar') }.sort())
    jars.findAll { it.isFile() }.eachWithIndex { File j, int i ->
        def c = new DefaultArtifact(a.groupId, a.artifactId, VersionRange.createFromVersion(a.version), a.scope,
                'jar', i == 0 ? 'aar-classes' : "aar-lib${i}", jarHandler)
        c.file = j
        c.resolved = true
        added << c
    }
    File mf = new File(dir, 'AndroidManifest.xml')
    String pkg = mf.isFile() ? new groovy.xml.XmlSlurper().parse(mf).@package.text() : null
    libs << [a: a, dir: dir, pkg: pkg, scope: a.scope]
}
Set withJars = new LinkedHashSet(resolved)
withJars.addAll(added)
project.setResolvedArtifacts(withJars)

// ---- 2. manifest ---------------------------------------------------------------------------------------
// Robolectric's package manager reads the manifest compiled into the apk, so merge the libraries' activities
// (e.g. ui-test-manifest's ComponentActivity, needed by createComposeRule()) before linking.
def dbf = DocumentBuilderFactory.newInstance()
dbf.namespaceAware = true
def doc = dbf.newDocumentBuilder().parse(new File(base, 'src/main/AndroidManifest.xml'))
def application = doc.getElementsByTagName('application').item(0)
def fullName = { String n, String pkg -> n.startsWith('.') ? pkg + n : (n.contains('.') ? n : pkg + '.' + n) }
Set activities = [] as Set
def own = doc.getElementsByTagName('activity')
for (int i = 0; i < own.length; i++) activities << fullName(own.item(i).getAttributeNS(ANDROID_NS, 'name'), appPackage)
libs.each { l ->
    File mf = new File(l.dir, 'AndroidManifest.xml')
    if (!mf.isFile()) return
    def acts = dbf.newDocumentBuilder().parse(mf).getElementsByTagName('activity')
    for (int i = 0; i < acts.length; i++) {
        String n = fullName(acts.item(i).getAttributeNS(ANDROID_NS, 'name'), l.pkg)
        if (!activities.add(n)) continue
        def copy = doc.importNode(acts.item(i), true)
        copy.setAttributeNS(ANDROID_NS, 'android:name', n)
        application.appendChild(copy)
    }
}
File manifest = new File(work, 'AndroidManifest.xml')
def sw = new StringWriter()
TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(sw))
manifest.setText(sw.toString().replace('${applicationId}', appPackage), 'UTF-8')

// ---- 3. resources --------------------------------------------------------------------------------------
// Debian's aapt2 is Android 10's: it does not know <macro> (material >= 1.8 has ~375): inline them.
def inlineMacros = { File res ->
    def files = []
    res.eachFileRecurse { if (it.name.endsWith('.xml')) files << it }
    Map macros = [:]
    files.each { f ->
        String t = f.getText('UTF-8')
        if (t.contains('<macro')) (t =~ /(?s)<macro\s+name="([^"]+)"\s*>(.*?)<\/macro>/).each { m -> macros[m[1]] = m[2].trim() }
    }
    if (!macros) return
    files.each { f ->
        String t = f.getText('UTF-8')
        String n = t.replaceAll(/(?s)\s*<macro\s+name="[^"]+"\s*>.*?<\/macro>/, '')
        5.times { n = n.replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { whole, name -> macros[name] ?: whole } }
        if (n != t) f.write(n, 'UTF-8')
    }
}
File flat = new File(work, 'flat')
flat.mkdirs()
def overlays = []
libs.reverse().each { l ->            // with -R a later overlay wins: first-level dependencies, then the app, last
    File res = new File(l.dir, 'res')
    if (!res.isDirectory() || !res.list()) return
    File z = new File(flat, "${l.a.groupId}_${l.a.artifactId}.zip")
    if (!z.isFile() || z.lastModified() < new File(l.dir, '.stamp').lastModified()) {
        inlineMacros(res)
        // framework-res.apk is API 29: drop what needs a newer platform (values-v31 colours, android:lStar)
        res.listFiles().findAll { it.name =~ /-v(3[0-9])$/ }.each { it.deleteDir() }
        res.eachFileRecurse { f ->
            if (!f.name.endsWith('.xml')) return
            String t = f.getText('UTF-8')
            String n = t.replaceAll(/\s*android:lStar="[^"]*"/, '').replaceAll(/\s*<attr name="android:lStar"\/>/, '')
            if (n != t) f.write(n, 'UTF-8')
        }
        run([aapt2, 'compile', '--dir', res, '-o', z])
    }
    overlays << z
}
File appRes = new File(base, 'src/main/res')
File appZip = new File(flat, 'app.zip')
appZip.delete()
if (appRes.isDirectory()) { run([aapt2, 'compile', '--dir', appRes, '-o', appZip]); overlays << appZip }

// aapt2 cannot parse android-all 15's resources.arsc: link against Debian's framework-res.apk (API 29). The
// libraries' -v30+ resource folders and their android:lStar uses (API 31) were dropped from the unpacked copies above.
File framework = new File('/usr/share/android-framework-res/framework-res.apk')
File apk = new File(work, 'resources.ap_')
File symbols = new File(work, 'R.txt')
def link = [aapt2, 'link', '-o', apk, '-I', framework, '--manifest', manifest, '--auto-add-overlay',
            '--output-text-symbols', symbols]

// Fixed ids: every "int name = id" of the hand-written R.java becomes an aapt2 --stable-ids entry, and so does
// every attr inside its styleable arrays (Foo_bar = i pins attr bar to Foo[i]; android_* attrs are the platform's).
Map fixed = [:]          // "type name" -> id, from R.java (styleables excluded)
if (props['android.rJava']) {
    Map arrays = [:]
    List indexes = []
    String type = null
    new File(base, props['android.rJava']).eachLine('UTF-8') { line ->
        def c = line =~ /static\s+(?:final\s+)?class\s+(\w+)/
        if (c) { type = c[0][1]; return }
        def arr = line =~ /static\s+(?:final\s+)?int\[\]\s+(\w+)\s*=\s*\{([^}]*)\}/
        if (arr) { arrays[arr[0][1]] = arr[0][2].split(',')*.trim().findAll { it }.collect { Long.decode(it) }; return }
        def f = line =~ /static\s+(?:final\s+)?int\s+(\w+)\s*=\s*(0[xX][0-9a-fA-F]+|\d+)\s*;/
        if (!f) return
        if (type == 'styleable') indexes << [f[0][1], Integer.parseInt(f[0][2])]
        else fixed["${type} ${f[0][1]}".toString()] = Long.decode(f[0][2])
    }
    // R.java spells <style name="Theme.X"> as Theme_X: look up the real names of dotted values in res/
    Map dotted = [:]
    if (appRes.isDirectory()) appRes.eachFileRecurse { f ->
        if (f.parentFile.name.startsWith('values') && f.name.endsWith('.xml'))
            (f.getText('UTF-8') =~ /\bname="([^"]+\.[^"]*)"/).each { m -> dotted[m[1].replace('.', '_')] = m[1] }
    }
    Map pins = [:]
    fixed.each { k, v -> def (t, n) = k.split(' '); pins["${t}/${dotted[n] ?: n}".toString()] = v }
    List arrayNames = arrays.keySet().sort { -it.length() }
    indexes.each { String n, int i ->
        String arr = arrayNames.find { n.startsWith(it + '_') }
        String attr = arr ? n.substring(arr.length() + 1) : null
        if (attr && !attr.startsWith('android_') && i < arrays[arr].size()) pins["attr/${attr}".toString()] = arrays[arr][i]
    }
    File stable = new File(work, 'stable-ids.txt')
    stable.setText(pins.collect { k, v -> "${appPackage}:${k} = 0x${Long.toHexString(v)}" }.join('\n') + '\n', 'UTF-8')
    link += ['--stable-ids', stable]
}
File assets = new File(base, 'src/main/assets')
if (assets.isDirectory()) link += ['-A', assets]
overlays.each { link += ['-R', it] }
run(link)

Map linked = [:]         // "type name" -> value text, from the linked R.txt
symbols.eachLine { line -> def m = line =~ SYMBOL; if (m) linked["${m[0][2]} ${m[0][3]}".toString()] = m[0][4] }
def wrong = fixed.findAll { k, v -> linked[k] == null || Long.decode(linked[k]) != v }
if (wrong) {
    String msg = "R.java ids that res/ does not reproduce (${wrong.size()} of ${fixed.size()}): " +
            wrong.take(20).collect { k, v -> "${k} R.java=0x${Long.toHexString(v)} linked=${linked[k]}" }.join('; ')
    if (props['android.rJava.strict'] == 'false') log.warn(msg) else throw new IllegalStateException(msg)
}

// ---- 4. library R classes ------------------------------------------------------------------------------
// AAR classes.jar files carry no R classes (AGP generates them for the app): without these, e.g.
// androidx.lifecycle.runtime.R$id is missing at run time.
File genMain = new File(target, 'generated-sources/android-r')
File genTest = new File(target, 'generated-test-sources/android-r')
[genMain, genTest].each { it.deleteDir(); it.mkdirs() }
Map byPackage = [:]      // pkg -> [scope, types: type -> (name -> declaration)]
int unlinked = 0
libs.each { l ->
    File rtxt = new File(l.dir, 'R.txt')
    if (!l.pkg || l.pkg == appPackage || !rtxt.isFile()) return
    def entry = byPackage.computeIfAbsent(l.pkg) { [scope: l.scope, types: new TreeMap()] }
    if (l.scope != 'test') entry.scope = l.scope
    rtxt.eachLine { line ->
        def m = line =~ SYMBOL
        if (!m) return
        String jt = m[0][1], type = m[0][2], name = m[0][3]
        String v = linked["${type} ${name}".toString()]
        if (v == null) {   // e.g. material's R.txt still lists appcompat drawables that appcompat 1.7 dropped
            log.debug("no linked id for ${l.pkg}.R.${type}.${name}"); unlinked++
            v = jt == 'int' ? '0' : '{ }'
        }
        entry.types.computeIfAbsent(type) { new TreeMap() }[name] = "public static final ${jt} ${name} = ${v};"
    }
}
byPackage.each { String pkg, e ->
    File out = new File(e.scope == 'test' ? genTest : genMain, pkg.replace('.', '/') + '/R.java')
    out.parentFile.mkdirs()
    out.withWriter('UTF-8') { w ->
        w << "package ${pkg};\n\npublic final class R {\n"
        e.types.each { t, fields ->
            w << "  public static final class ${t} {\n"
            fields.values().each { w << "    ${it}\n" }
            w << "  }\n"
        }
        w << "}\n"
    }
}
project.addCompileSourceRoot(genMain.path)
project.addTestCompileSourceRoot(genTest.path)

// ---- 5. Robolectric ------------------------------------------------------------------------------------
File cfgDir = new File(target, 'generated-test-resources/android')
File cfg = new File(cfgDir, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.setText("android_merged_manifest=${manifest.absolutePath}\nandroid_resource_apk=${apk.absolutePath}\n" +
        "android_custom_package=${appPackage}\n", 'UTF-8')
def cfgResource = new Resource()
cfgResource.directory = cfgDir.path
project.addTestResource(cfgResource)

log.info("android-prepare: ${libs.size()} AARs (${added.size()} jars put on the class path), ${overlays.size()} res sets " +
        "linked, ${fixed.size()} fixed ids verified, ${byPackage.size()} library R classes (${unlinked} stale symbols " +
        "set to 0), ${System.currentTimeMillis() - t0} ms")

// ---- 6. sources: compile src/main/java less the files listed in build-excluded.txt ------------------------
File srcMain = new File(base, 'src/main/java')
File excludedList = new File(session.userProperties['android.excludedList'] ?: props['android.excludedList'] ?: new File(base, 'build-excluded.txt').path)
Set excluded = excludedList.isFile() ? excludedList.readLines()*.trim().findAll { it && !it.startsWith('#') } as Set : [] as Set
File included = new File(target, 'included-src')
included.deleteDir()
srcMain.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    String rel = base.toPath().relativize(f.toPath()).toString()
    if (rel in excluded) return
    File out = new File(included, srcMain.toPath().relativize(f.toPath()).toString())
    out.parentFile.mkdirs()
    java.nio.file.Files.copy(f.toPath(), out.toPath())
}
project.compileSourceRoots.remove(srcMain.path)
project.compileSourceRoots.remove(srcMain.absolutePath)
project.addCompileSourceRoot(included.path)
log.info("sources: ${excluded.size()} first-commit files left out")

// ---- 7. stand-ins: stubs/*/src/main/java and stubs/*/src/test/java join the main and test sources ----------
((new File(base, 'stubs').listFiles() ?: []) as List).sort().each { File stub ->
    File main = new File(stub, 'src/main/java'), test = new File(stub, 'src/test/java')
    if (main.isDirectory()) project.addCompileSourceRoot(main.path)
    if (test.isDirectory()) project.addTestCompileSourceRoot(test.path)
}

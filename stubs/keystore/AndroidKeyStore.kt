// Stand-in for the device's AndroidKeyStore, which Robolectric lacks: an in-memory KeyStore and AES KeyGenerator
// under the provider name "AndroidKeyStore". install() puts it in place of any earlier copy.
package keystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

object AndroidKeyStore : Provider("AndroidKeyStore", "1.0", "in-memory stand-in for the device's key store") {
  private val stored = mutableMapOf<String, Key>()

  init {
    put("KeyStore.AndroidKeyStore", Store::class.java.name)
    put("KeyGenerator.AES", Generator::class.java.name)
  }

  fun install() {
    Security.removeProvider(name)
    Security.addProvider(this)
  }

  class Store : KeyStoreSpi() {
    override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    override fun engineStore(stream: OutputStream?, password: CharArray?) {}
    override fun engineGetKey(alias: String, password: CharArray?) = stored[alias]
    override fun engineContainsAlias(alias: String) = alias in stored
    override fun engineIsKeyEntry(alias: String) = alias in stored
    override fun engineIsCertificateEntry(alias: String) = false
    override fun engineAliases() = Collections.enumeration(stored.keys)
    override fun engineSize() = stored.size
    override fun engineDeleteEntry(alias: String) {
      stored.remove(alias)
    }
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
      stored[alias] = key
    }
    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
      throw UnsupportedOperationException()
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
    override fun engineGetCertificate(alias: String): Certificate? = null
    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
    override fun engineGetCertificateAlias(cert: Certificate): String? = null
    override fun engineGetCreationDate(alias: String) = null
  }

  class Generator : KeyGeneratorSpi() {
    private lateinit var spec: KeyGenParameterSpec

    override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
      spec = params as KeyGenParameterSpec
    }
    override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException()
    override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException()

    override fun engineGenerateKey(): SecretKey =
      KeyGenerator.getInstance("AES").apply { init(spec.keySize) }.generateKey().also { stored[spec.keystoreAlias] = it }
  }
}

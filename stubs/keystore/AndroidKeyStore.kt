// Stand-in for the device's AndroidKeyStore, which Robolectric lacks: an in-memory KeyStore and AES KeyGenerator
// under the provider name "AndroidKeyStore". install() puts it in place of any earlier copy.
package keystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.*
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi

object AndroidKeyStore : Provider("AndroidKeyStore", "1.0", "stand-in") {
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
    override fun engineDeleteEntry(alias: String) = Unit.also { stored.remove(alias) }
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) =
      Unit.also { stored[alias] = key }
    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = unsupported()
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) = unsupported()
    override fun engineGetCertificate(alias: String) = null
    override fun engineGetCertificateChain(alias: String) = null
    override fun engineGetCertificateAlias(cert: Certificate) = null
    override fun engineGetCreationDate(alias: String) = null
  }

  class Generator : KeyGeneratorSpi() {
    private lateinit var spec: KeyGenParameterSpec

    override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
      spec = params as KeyGenParameterSpec
    }
    override fun engineInit(random: SecureRandom?) = unsupported()
    override fun engineInit(keysize: Int, random: SecureRandom?) = unsupported()
    /**
     * Only the spec's key size and alias are used, giving a software AES key kept in memory. The
     * device's keystore also enforces the spec's purposes, block modes and paddings, and never
     * exports the key material.
     */
    override fun engineGenerateKey() =
      KeyGenerator.getInstance("AES").apply { init(spec.keySize) }.generateKey().also { stored[spec.keystoreAlias] = it }
  }

  private fun unsupported(): Nothing = throw UnsupportedOperationException()
}

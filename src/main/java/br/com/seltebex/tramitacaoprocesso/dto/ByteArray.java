package br.com.seltebex.tramitacaoprocesso.dto;

/**
 * The bytes of a compiled report (or any other content) carried as one value.
 */
public record ByteArray(byte[] bytes) {
}

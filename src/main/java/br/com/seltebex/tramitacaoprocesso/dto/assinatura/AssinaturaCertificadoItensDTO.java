/*
 * Groups, in one immutable record, the inputs of a certificate signing step: the target wrapper,
 * the signer's certificate name, the certificate and chain as Base64 strings, the already signed
 * wrappers, a directory path, a BrasaoModel, a URL and a Conexao.
 */
package br.com.seltebex.tramitacaoprocesso.dto.assinatura;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.tramitacaoprocesso.model.brasao.BrasaoModel;
import br.com.seltebex.tramitacaoprocesso.model.documento.AnexoAssinaturaWrapper;

import java.util.List;

/**
 * assinados accepts a list of any AnexoAssinaturaWrapper subtype, so callers can pass lists of
 * their own concrete wrappers.
 */
public record AssinaturaCertificadoItensDTO(AnexoAssinaturaWrapper alvoAssinatura,
                                            String nomeAssinanteCertificado,
                                            String certificadoBase64,
                                            String cadeiaBase64,
                                            List<? extends AnexoAssinaturaWrapper> assinados,
                                            String diretorioArq,
                                            BrasaoModel brasao,
                                            String url,
                                            Conexao conexao) {
}

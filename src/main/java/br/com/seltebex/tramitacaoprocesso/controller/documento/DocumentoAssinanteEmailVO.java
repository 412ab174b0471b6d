/*
 * Holds the data for emailing signers about documents: the document ids, the subject and body, the
 * entity name, and separate internal and external signer lists, with accessors generated by
 * Lombok.
 */
package br.com.seltebex.tramitacaoprocesso.controller.documento;

import br.com.seltebex.tramitacaoprocesso.controller.pessoa.PessoaAssinanteVO;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Data
public class DocumentoAssinanteEmailVO {

  /**
   * Lists start empty, so a new instance never returns null lists until a setter assigns one.
   */
  private List<UUID> idsDocumentos = new ArrayList<>();

  private String assunto;

  private String corpo;

  private List<PessoaAssinanteVO> emailInterno = new ArrayList<>();

  private List<PessoaAssinanteVO> emailExterno = new ArrayList<>();

  private String nomeEntidade;
}

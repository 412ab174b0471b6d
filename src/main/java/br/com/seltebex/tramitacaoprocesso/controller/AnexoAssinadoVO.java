package br.com.seltebex.tramitacaoprocesso.controller;

import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoVO;

import lombok.Data;

/**
 * VO que representa os dados de anexo com assinaturas do documento.
 * 
 * Também tem o {@link DocumentoVO} sob o atributo "documento".
 * 
 */
@Data
public class AnexoAssinadoVO {
  private Integer numeroProcesso;
  private Integer exercicio;

  private String idArquivo;
  private String nomeArquivo;

  private Integer numeroArquivo;

  private String anexo;

  private String hashAnexoOriginal;

  private AnexoAssinaturasAgrupadasVO gruposDeAssinatura;

  private DocumentoVO documento;
}

/*
 * Flattens an AvisoModel into form fields for one notice, optionally with one user's entry
 * attached through AvisoUsuarioVO. Neither constructor fills idCliente, visualizacaoExtra,
 * tipoAviso or compactarAnexo, so those are set only through the Lombok setters.
 */
package br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso;

import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.CompactarAnexoVO;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.notificacao.aviso.AvisoModel;
import br.com.seltebex.tramitacaoprocesso.model.notificacao.aviso.AvisoUsuarioModel;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Data
@NoArgsConstructor
public class AvisoVO {
  private UUID idAviso;
  private UUID idCliente;
  private Integer codigo;    
  private String titulo;
  private String conteudo;
  private SimNao ativo;
  /**
   * Null unless the two-argument constructor builds it or it is set explicitly.
   */
  private List<AvisoUsuarioVO> avisosUsuario;
  private UUID idUsuarioCriador;
  private Timestamp dataCriacao;
  private UUID idUsuarioAtualizador;
  private Timestamp dataAtualizacao;
  private Boolean visualizacaoExtra;
  private TipoAviso tipoAviso;
  private CompactarAnexoVO compactarAnexo;

  /**
   * Copies the notice and its audit fields but leaves avisosUsuario null.
   */
  public AvisoVO(final AvisoModel aviso) {
    this.idAviso = aviso.getIdAviso();
    this.codigo = aviso.getCodigo();
    this.titulo = aviso.getTitulo();
    this.conteudo = aviso.getConteudo();
    this.ativo = aviso.getAtivo();
    this.idUsuarioCriador = aviso.getIdUsuarioCriador();
    this.dataCriacao = aviso.getDataCriacao();
    this.idUsuarioAtualizador = aviso.getIdUsuarioAtualizador();
    this.dataAtualizacao = aviso.getDataAtualizacao();
  }

  /**
   * Skips the audit fields and builds a one-element avisosUsuario list from the given user entry.
   * That entry's model must carry a non-null AvisoModel.
   */
  public AvisoVO(final AvisoModel aviso, AvisoUsuarioModel avisoUsuarioModel) {
    this.idAviso = aviso.getIdAviso();
    this.codigo = aviso.getCodigo();
    this.titulo = aviso.getTitulo();
    this.conteudo = aviso.getConteudo();
    this.ativo = aviso.getAtivo();
    this.avisosUsuario = new ArrayList<>();
    this.avisosUsuario.add(new AvisoUsuarioVO(avisoUsuarioModel));
  }
}

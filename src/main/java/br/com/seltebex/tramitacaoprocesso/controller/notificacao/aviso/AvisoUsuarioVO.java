/*
 * Carries one user's link to a notice between the model and the form layer. The constructor copies
 * an AvisoUsuarioModel into flat fields, and popularAvisoUsuarioModelAtravesDoFormulario writes
 * them back. A round trip therefore keeps only the ids, the user name and the visto flag.
 */
package br.com.seltebex.tramitacaoprocesso.controller.notificacao.aviso;

import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.notificacao.aviso.AvisoModel;
import br.com.seltebex.tramitacaoprocesso.model.notificacao.aviso.AvisoUsuarioModel;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.sql.Timestamp;
import java.util.UUID;

@Data
@NoArgsConstructor
public class AvisoUsuarioVO {
  private UUID idAvisoUsuario;
  private UUID idCliente;
  private UUID idAviso;
  private UUID idUsuario;
  private String nomeUsuario;
  private SimNao visto;
  private UUID idUsuarioCriador;
  private Timestamp dataCriacao;
  private UUID idUsuarioAtualizador;
  private Timestamp dataAtualizacao;

  /**
   * Leaves idCliente and the creator and updater fields null. getAvisoModel() must not be null,
   * since idAviso is read through it.
   */
  public AvisoUsuarioVO(final AvisoUsuarioModel avisoUsuario) {
    this.idAvisoUsuario = avisoUsuario.getIdAvisoUsuario();
    this.idAviso = avisoUsuario.getAvisoModel().getIdAviso();
    this.idUsuario = avisoUsuario.getIdUsuario();
    this.nomeUsuario = avisoUsuario.getNomeUsuario();
    this.visto = avisoUsuario.getVisto();
  }

  /**
   * Mutates and returns the given model. The notice it sets is a fresh AvisoModel holding only
   * idAviso.
   */
  public AvisoUsuarioModel popularAvisoUsuarioModelAtravesDoFormulario(AvisoUsuarioModel avisoUsuarioModel) {
    avisoUsuarioModel.setIdAvisoUsuario(idAvisoUsuario);
    final AvisoModel avisoModel = new AvisoModel();
    avisoModel.setIdAviso(idAviso);
    avisoUsuarioModel.setAvisoModel(avisoModel);
    avisoUsuarioModel.setIdUsuario(idUsuario);
    avisoUsuarioModel.setVisto(visto);
    avisoUsuarioModel.setNomeUsuario(nomeUsuario);
    return avisoUsuarioModel;
  }
}

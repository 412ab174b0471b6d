/*
 * Form-side copy of a processing location. The constructor flattens a LocalTramitacaoModel into
 * plain fields: the city becomes its IBGE code, the linked local becomes its id, and the dates
 * become dd/MM/yyyy HH:mm:ss text. popularLocalTramitacaoModelAtravesDoFormulario writes the
 * editable fields back onto a model. The two directions are not symmetric: id, idLocal,
 * responsavel, the dates and idCliente are only read from the model and never written back. A
 * caller saving a form must therefore start from a model that already holds them.
 */
package br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao;

import br.com.seltebex.tramitacaoprocesso.model.comum.EstadoBrasil;
import br.com.seltebex.tramitacaoprocesso.model.comum.SimNao;
import br.com.seltebex.tramitacaoprocesso.model.comum.cidadeibge.CidadeIbgeModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoPessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;

import java.text.SimpleDateFormat;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@EqualsAndHashCode
public class LocalTramitacaoVO {

  private UUID id;
  private Integer codigo;
  private SimNao ativo;
  private String nome;
  private String cep;
  private String rua;
  private String numero;
  private String complemento;
  private String bairro;
  private EstadoBrasil estado;
  /**
   * Holds the IBGE city code, not the city object; it is rebuilt into a CidadeIbgeModel when
   * writing back.
   */
  private Integer cidade;
  private String telefone;
  private String celular;
  private String email;
  private Integer idLocal;
  private PessoaModel responsavel;
  private String dataCriacao;
  private String dataAtualizacao;
  private String usuarioCriador;
  private String usuarioAtualizador;
  private UUID idCliente;
  private String nomeCliente;

  public LocalTramitacaoVO(LocalTramitacaoModel localTramitacao) {
    this.id = localTramitacao.getIdLocalTramitacao();
    this.codigo = localTramitacao.getCodigo();
    this.ativo = localTramitacao.getAtivo();
    this.nome = localTramitacao.getNome();
    this.cep = localTramitacao.getCep();
    this.rua = localTramitacao.getRua();
    this.numero = localTramitacao.getNumero();
    this.complemento = localTramitacao.getComplemento();
    this.bairro = localTramitacao.getBairro();
    this.estado = localTramitacao.getEstado();
    if (localTramitacao.getCidade() != null) {
      this.cidade = localTramitacao.getCidade().getCodigoIbge();
    }
    this.telefone = localTramitacao.getTelefone();
    this.celular = localTramitacao.getCelular();
    this.email = localTramitacao.getEmail();
    if (localTramitacao.getLocal() != null) {
      this.idLocal = localTramitacao.getLocal().getIdLocalExercicio();
    }

    // The first person of type "responsável" becomes the responsible one
    if (localTramitacao.getPessoas() != null) {
      // The loop stops at the first match, so later responsáveis are ignored, and with no match
      // responsavel stays null. Each entry must carry a tipo, since getTipo() is dereferenced
      // directly.
      for (LocalTramitacaoPessoaModel pessoa : localTramitacao.getPessoas()) {
        if (pessoa.getTipo().getIdTipoPessoaTramitacao() == LocalTramitacaoControlador.RESPONSAVEL) {
          this.responsavel = pessoa.getPessoa();
          break;
        }
      }
    }

    // Formatted with no null check, so the model must carry a creation date; the update date below
    // is optional and stays null when absent.
    this.dataCriacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(localTramitacao.getDataCriacao());
    if (localTramitacao.getDataAtualizacao() != null) {
      this.dataAtualizacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(localTramitacao.getDataAtualizacao());
    }
    this.idCliente = localTramitacao.getIdCliente();
  }

  /**
   * Mutates and returns the same model passed in. Text fields are trimmed and blank ones are
   * stored as null, e.g. cep "  " becomes null and " 01001-000 " becomes "01001-000".
   */
  public LocalTramitacaoModel popularLocalTramitacaoModelAtravesDoFormulario(LocalTramitacaoModel localTramitacao) {
    localTramitacao.setCodigo(this.codigo);

    // A missing ativo is stored as SimNao.N.
    if (this.ativo != null) {
      localTramitacao.setAtivo(this.ativo);
    } else {
      localTramitacao.setAtivo(SimNao.N);
    }

    // Unlike the other text fields, a blank nome is kept: "   " is trimmed to an empty string
    // rather than set to null.
    if (this.nome != null) {
      localTramitacao.setNome(this.nome.trim());
    } else {
      localTramitacao.setNome(null);
    }

    if (this.cep != null && !this.cep.isBlank()) {
      localTramitacao.setCep(this.cep.trim());
    } else {
      localTramitacao.setCep(null);
    }

    if (this.rua != null && !this.rua.isBlank()) {
      localTramitacao.setRua(this.rua.trim());
    } else {
      localTramitacao.setRua(null);
    }

    if (this.numero != null && !this.numero.isBlank()) {
      localTramitacao.setNumero(this.numero.trim());
    } else {
      localTramitacao.setNumero(null);
    }

    if (this.complemento != null && !this.complemento.isBlank()) {
      localTramitacao.setComplemento(this.complemento.trim());
    } else {
      localTramitacao.setComplemento(null);
    }

    if (this.bairro != null && !this.bairro.isBlank()) {
      localTramitacao.setBairro(this.bairro.trim());
    } else {
      localTramitacao.setBairro(null);
    }

    localTramitacao.setEstado(this.estado);

    if (this.cidade != null) {
      // Only the IBGE code is set on a fresh CidadeIbgeModel; no other city data is loaded here.
      CidadeIbgeModel cidade = new CidadeIbgeModel();
      cidade.setCodigoIbge(this.cidade);
      localTramitacao.setCidade(cidade);
    } else {
      localTramitacao.setCidade(null);
    }

    if (this.telefone != null && !this.telefone.isBlank()) {
      localTramitacao.setTelefone(this.telefone.trim());
    } else {
      localTramitacao.setTelefone(null);
    }

    if (this.celular != null && !this.celular.isBlank()) {
      localTramitacao.setCelular(this.celular.trim());
    } else {
      localTramitacao.setCelular(null);
    }

    if (this.email != null && !this.email.isBlank()) {
      localTramitacao.setEmail(this.email.trim());
    } else {
      localTramitacao.setEmail(null);
    }

    return localTramitacao;
  }

}
